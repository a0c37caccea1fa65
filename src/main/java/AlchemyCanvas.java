/*
 * Runs every screen of an element-combining game on one full-screen MIDP canvas: a splash logo, a
 * main menu, an about page, an update page, the combination grid, and message and error pages.
 * initGame fills the name, recipe and hint tables, opens the record store and builds the menu and
 * grid ListViews, and it must run before the canvas is painted or receives keys. Key handlers
 * change the screen strings and the shared selection state, then call repaint, and paint draws
 * whichever screen currentScreen, or a one-shot pendingScreen, names. Combining two selected grid
 * items looks up a recipe, adds each newly produced element to the grid and appends its key to the
 * record store, whose records the Continue menu item later reads back. Package-level static
 * helpers let other classes set the logo, error text, latest version and download URL, and parse a
 * pipe-separated key=value reply.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Canvas that draws and handles all game screens
 */

final class AlchemyCanvas extends Canvas {

    /**
     * Font for titles and soft keys
     */
    private Font font;

    /**
     * Error text shown on the error screen
     */
    private String infoText;
    /**
     * Latest available version number
     */
    private String latestVersion;
    /**
     * Downloadable version url
     */
    private String downloadUrl;
    /**
     * Game logo image
     */
    private Image logo;
    /**
     * Custom component for rendering formatted text
     */
    private TextPanel textPanel = new TextPanel();
    /**
     * Configuration data storage
     */
    private Vector configKeys;
    /**
     * Parallel to configKeys: parseConfig appends each value at the same index as its key, so
     * entry i of both vectors forms one pair.
     */
    private Vector configValues;
    /**
     * Key sequence for hint system
     */
    private Vector secretCode;
    /**
     * Rolling window of the most recent key codes pressed on the game screen, stored as strings
     * and kept at the same length as secretCode. It starts filled with "%" entries, so the
     * comparison in suggestHint cannot succeed until that many real keys have been pushed.
     */
    private Vector keyHistory;
    /**
     * Menu components
     */
    private ListView menu;
    /**
     * Grid of discovered elements on the game screen, whose item ids are element keys; it also
     * holds the checked marks for the chosen pair.
     */
    private ListView game;
    /**
     * MIDlet reference
     */
    private alhimik midlet;
    /**
     * Element and recipe data structures
     */
    private Hashtable elementNames;
    /**
     * Element key to display name for every element unlocked so far. It starts with the four base
     * elements and grows as combinations and loaded records add keys; its size against
     * elementNames gives the progress count and the all-found test.
     */
    private Hashtable discoveredElements;
    /**
     * Maps an ordered pair key "a+b", or "a+*" for a wildcard, to one or more result keys joined
     * by "|". Lookup tries both orders, so one entry serves a pair unless both orders are listed.
     */
    private Hashtable recipes;
    /**
     * Element key to a message that the message screen shows when that element is newly
     * discovered.
     */
    private Hashtable discoveryHints;
    /**
     * Screen management
     */
    private String pendingScreen = "";
    /**
     * Game version
     */
    private String version = "1.9";
    /**
     * RecordStore records amount
     */
    private int recordCount;
    /**
     * Name of the screen that paint draws and that keyPressed and keyRepeated dispatch on; the
     * recognised names are the string literals tested in those methods.
     */
    public String currentScreen = "paint_logo";
    /**
     * Screen that Back returns to from the message and error screens; Back copies it into
     * pendingScreen.
     */
    private String nextScreen = "paint_logo";

    /**
     * Screen dimensions
     */
    private int canvasWidth;
    /**
     * Cached once in initGame; layout and the scroll limit use these cached values, while soft
     * keys and the hint panel use the current clip instead.
     */
    private int canvasHeight;
    /**
     * Element discovery tracking
     */
    private int newElementCount = 0;
    /**
     * UI dimensions and layout
     */
    private int panelHeight;

    /**
     * Vertical shift of message text, always 0 or a negative multiple of 15: Down lowers it by 15
     * while the text still runs past the bottom margin, Up raises it by 15 up to 0, and Back
     * resets it to 0.
     */
    private int scrollOffset;
    /**
     * Server url
     */
    public String serverUrl = "http://game-studio.example/alhimik_server/";

    /**
     * Text of the message screen
     */
    private String messageText = "";

    /**
     * Element combination tracking
     */
    private String firstElement = "";
    /**
     * Key of the second chosen element, empty while one or none is chosen. Together with
     * firstElement it also feeds the "a + b = result" line on the message screen.
     */
    private String secondElement = "";
    /**
     * Raw recipe value for the current pair, such as "par|kamen", or empty when none of the four
     * lookups matched.
     */
    private String combinationResult = "";
    /**
     * Combination result text
     */
    private String resultText = "Не вышло :(";

    /**
     * Save storage variables
     */
    private RecordStore saveStore = null;

    /**
     * Constructs AlchemyCanvas with reference to main application
     */
    AlchemyCanvas(alhimik midlet) {
        // Only the midlet reference is stored here; tables, views and the record store are all
        // created later by initGame.
        this.midlet = midlet;
    }

    /**
     * Must be called before the first paint or key event, because paint and the key handlers
     * dereference the tables, menu and grid created here. Order matters: the tables and the secret
     * sequence come first, then initDiscovered, then buildMenu, which opens the record store, and
     * last initGameScreen, which reads discoveredElements.
     */
    final void initGame() throws RecordStoreException, IOException {
        // Full-screen mode is switched on before getWidth and getHeight are read below, so the
        // cached size is the one in effect after the switch.
        setFullScreenMode(true);
        // Background task that loads the logo
        new Thread(new LogoLoadTask(this)).start();
        // These two values stay fixed for the canvas's life; nothing in this class reads the size
        // again into these fields.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Keys are internal element ids that also form the image paths /img/<key>.png; values are
        // display names. A repeated key, as for several base elements here, replaces its earlier
        // entry, so elementNames.size() counts distinct keys only, and that size is the total used
        // for progress and for the all-found check.
        elementNames = new Hashtable();
        recipes = new Hashtable();
        // Element naming
        elementNames.put("vozduh", "воздух");
        elementNames.put("voda", "вода");
        elementNames.put("ogon", "огонь");
        elementNames.put("zemlya", "земля");
        elementNames.put("par", "пар");
        elementNames.put("energiya", "энергия");
        elementNames.put("pyl", "пыль");
        elementNames.put("lava", "лава");
        elementNames.put("boloto", "болото");
        elementNames.put("spirt", "спирт");
        elementNames.put("kamen", "камень");
        elementNames.put("ozero", "озеро");
        elementNames.put("more", "море");
        elementNames.put("okean", "океан");
        elementNames.put("kislota", "кислота");
        elementNames.put("sol", "соль");
        elementNames.put("rtut", "ртуть");
        elementNames.put("pesok", "песок");
        elementNames.put("metall", "металл");
        elementNames.put("ugol", "уголь");
        elementNames.put("pepel", "пепел");
        elementNames.put("glina", "глина");
        elementNames.put("kirpich", "кирпич");
        elementNames.put("burya", "буря");
        elementNames.put("steklo", "стекло");
        elementNames.put("ogon", "огонь");
        elementNames.put("izvestnyak", "известняк");
        elementNames.put("puk", "пук");
        elementNames.put("rastaman", "растаман");
        elementNames.put("lekarstvo", "лекарство");
        elementNames.put("narkoman", "наркоман");
        elementNames.put("Vikodin", "Викодин");
        elementNames.put("doktor_Haus", "доктор Хаус");
        elementNames.put("doktor", "доктор");
        elementNames.put("trup", "труп");
        elementNames.put("chelovek", "человек");
        elementNames.put("bomba", "бомба");
        elementNames.put("terrorist", "террорист");
        elementNames.put("obezyana", "обезьяна");
        elementNames.put("Bush", "Буш");
        elementNames.put("Nyu-Jork", "Нью-Йорк");
        elementNames.put("vojna", "война");
        elementNames.put("krov", "кровь");
        elementNames.put("myaso", "мясо");
        elementNames.put("uchenyj", "ученый");
        elementNames.put("atomnaya_bomba", "атомная бомба");
        elementNames.put("filosof", "философ");
        elementNames.put("filosofskij_kamen", "философский камень");
        elementNames.put("akvarium", "аквариум");
        elementNames.put("BG", "БГ");
        elementNames.put("yaponec","японец");
        elementNames.put("manga","манга");
        elementNames.put("samuraj","самурай");
        elementNames.put("katana","катана");
        elementNames.put("robot","робот");
        elementNames.put("gigantskij_chelovekopodobnyj_robot","гигантский человекоподобный робот");
        elementNames.put("boevoj_gigantskij_chelovekopodobnyj_robot","боевой гигантский человекоподобный робот");
        elementNames.put("ssanye_tryapki","ссаные тряпки");
        elementNames.put("uborcshica","уборщица");
        elementNames.put("parashyutist","парашютист");
        elementNames.put("elektrichestvo","электричество");
        elementNames.put("alyuminij","алюминий");
        elementNames.put("chugun","чугун");
        elementNames.put("samolet","самолет");
        elementNames.put("podvodnaya_lodka","подводная лодка");
        elementNames.put("letchik","летчик");
        elementNames.put("Evangelion","Евангелион");
        elementNames.put("podvodnik","подводник");
/**   Биосфера
 * Основы*/
        elementNames.put("zhizn","жизнь");
        elementNames.put("bakterii","бактерии");
        elementNames.put("vodorosli","водоросли");
        elementNames.put("plankton","планктон");
        elementNames.put("ryba","рыба");
        elementNames.put("cherv","червь");
        elementNames.put("sera","сера");
        elementNames.put("rakushki","ракушки");
        elementNames.put("kit","кит");
/** Животные */
        elementNames.put("babochka","бабочка");
        elementNames.put("zhuk","жук");
        elementNames.put("skorpion","скорпион");
        elementNames.put("zmeya","змея");
        elementNames.put("yajco","яйцо");
        elementNames.put("ptica","птица");
        elementNames.put("yacsherica","ящерица");
        elementNames.put("dinozavr","динозавр");
        elementNames.put("cherepaha","черепаха");
        elementNames.put("letayucshij_dinozavr","летающий динозавр");
/**Более крупное животное**/
    elementNames.put("zver","зверь");
    elementNames.put("yad","яд");
    elementNames.put("bolnoj","больной");
    elementNames.put("glist","глист");
        /** Растения */
    elementNames.put("moh","мох");
    elementNames.put("grib","гриб");
    elementNames.put("paporotnik","папоротник");
    elementNames.put("trava","трава");
    elementNames.put("derevo","дерево");
        /** Зерновые */
    elementNames.put("semena","семена");
    elementNames.put("goroh","горох");
    elementNames.put("pshenica","пшеница");
    elementNames.put("ris","рис");
    elementNames.put("trostnik","тростник");
    elementNames.put("tabak","табак");
        /** Зомби быдло */
    elementNames.put("prizrak","призрак");
    elementNames.put("zombi","зомби");
    elementNames.put("vurdalak","вурдалак");
    elementNames.put("vampir","вампир");
    elementNames.put("oboroten","оборотень");
    elementNames.put("hodyachee_derevo","ходячее дерево");
    elementNames.put("drakon","дракон");
    elementNames.put("grom-ptica","гром-птица");
    elementNames.put("feniks","феникс");
    elementNames.put("ognennyj_elemental","огненный элементал");
/** Душа = искусственная жизнь */
        elementNames.put("golem","голем");
        elementNames.put("lavovyj_golem","лавовый голем");
        elementNames.put("metallicheskij_golem","металлический голем");
        elementNames.put("instrument","инструмент");
        elementNames.put("drevesina","древесина");
        elementNames.put("pashnya","пашня");
        elementNames.put("tkan","ткань");
        elementNames.put("odezhda","одежда");
        elementNames.put("bumaga","бумага");
        elementNames.put("kniga","книга");
        elementNames.put("keramika","керамика");
        elementNames.put("seks","секс");
        elementNames.put("hizhina","хижина");
        elementNames.put("cement","цемент");
        elementNames.put("beton","бетон");
        elementNames.put("kirpichnyj_dom","кирпичный дом");
        elementNames.put("neboskreb","небоскреб");
        elementNames.put("koleso","колесо");
        elementNames.put("parovoj_kotel","паровой котел");
        elementNames.put("parovoj_dvigatel","паровой двигатель");
        elementNames.put("lodka","лодка");
        elementNames.put("derevyannyj_korabl","деревянный корабль");
        elementNames.put("parusnik","парусник");
        elementNames.put("parusnaya_lodka","парусная лодка");
        elementNames.put("parohod","пароход");
        elementNames.put("telega","телега");
        elementNames.put("upryazhka","упряжка");
        elementNames.put("parovoz","паровоз");
        elementNames.put("oruzhie","оружие");
        elementNames.put("ohotnik","охотник");
        elementNames.put("otravlennoe_oruzhie","отравленное оружие");
        elementNames.put("ubijca","убийца");
        elementNames.put("voin","воин");
        elementNames.put("selitra","селитра");
        elementNames.put("poroh","порох");
        elementNames.put("ognestrelnoe_oruzhie","огнестрельное оружие");
        elementNames.put("shaman","шаман");
        elementNames.put("pirat","пират");
        elementNames.put("Kolumb","Колумб");
        elementNames.put("Amerika","Америка");
        elementNames.put("muka","мука");
        elementNames.put("testo","тесто");
        elementNames.put("hleb","хлеб");
        elementNames.put("yaichnica","яичница");
        elementNames.put("zharenoe_myaso","жареное мясо");
        elementNames.put("pivo","пиво");
        elementNames.put("sigarety","сигареты");
        elementNames.put("vodka","водка");
        elementNames.put("alkash","алкаш");
        elementNames.put("domashnij_skot","домашний скот");
        elementNames.put("navoz","навоз");
        elementNames.put("moloko","молоко");
        elementNames.put("sherst","шерсть");
        elementNames.put("pero","перо");

        elementNames.put("geroj","герой");
        elementNames.put("vozduh", "воздух");
        elementNames.put("voda", "вода");
        elementNames.put("zemlya", "земля");
        elementNames.put("radiaciya", "радиация");
        elementNames.put("zoloto", "золото");
        // Combination recipes
        recipes.put("voda+vozduh", "par");
        recipes.put("vozduh+ogon", "energiya");
        recipes.put("vozduh+zemlya", "pyl");
        recipes.put("zemlya+ogon", "lava");
        recipes.put("voda+zemlya", "boloto");
        recipes.put("voda+ogon", "spirt");
        // Two-result example: voda with lava yields par and kamen, and the result text becomes
        // their display names joined by " + ".
        recipes.put("voda+lava", "par|kamen");
        recipes.put("voda+voda", "ozero");
        recipes.put("sol+ozero", "more");
        recipes.put("more+more", "okean");

        recipes.put("ogon+sera", "kislota");
        recipes.put("kislota+metall", "sol");
        recipes.put("metall+ogon", "rtut");
        recipes.put("vozduh+kamen", "pesok");
        recipes.put("voda+kamen", "pesok");

        recipes.put("kamen+ogon", "metall");
        recipes.put("derevo+ogon", "pepel|pepel|ugol");
        // Both orders of this pair are listed with different results, since "pyl+ogon" below gives
        // poroh. Because lookup tries first+second before second+first, picking ogon first yields
        // pepel and picking pyl first yields poroh.
        recipes.put("ogon+pyl", "pepel");
        recipes.put("vozduh+lava", "kamen");

        recipes.put("boloto+pesok", "glina");
        recipes.put("glina+ogon", "kirpich");
        recipes.put("vozduh+energiya", "burya");
        recipes.put("ogon+pesok", "steklo");
        recipes.put("kamen+kamen", "kamen|kamen|ogon");
        recipes.put("ogon+spirt", "energiya");
        recipes.put("kamen+rakushki", "izvestnyak");
        recipes.put("chelovek+goroh", "puk");
        recipes.put("chelovek+trava", "rastaman");
        recipes.put("shaman+yad", "lekarstvo");
        recipes.put("rastaman+lekarstvo", "narkoman");
        recipes.put("lekarstvo+lekarstvo","Vikodin");
        recipes.put("doktor+Vikodin", "doktor_Haus");
        recipes.put("chelovek+kniga", "doktor");
        recipes.put("bolnoj+lekarstvo","trup");
        recipes.put("bolnoj+shaman","trup|trup");
        recipes.put("bolnoj+doktor","trup|doktor");
        recipes.put("bolnoj+doktor_Haus","chelovek|doktor_Haus");
        recipes.put("metall+poroh", "bomba");
        recipes.put("bomba+ubijca", "terrorist");
        recipes.put("chelovek+sherst", "obezyana");
        recipes.put("obezyana+Amerika", "Bush");
        recipes.put("Amerika+neboskreb", "Nyu-Jork");
        recipes.put("Nyu-Jork+terrorist", "vojna|trup|krov|trup|steklo|myaso|kirpich|kamen|pepel|krov|trup|steklo|myaso|kirpich|kamen|pepel");
        recipes.put("doktor+kniga","uchenyj");
        recipes.put("uchenyj+bomba","atomnaya_bomba");
        recipes.put("uchenyj+trava","filosof");
        recipes.put("filosof+kamen","filosofskij_kamen");
        recipes.put("steklo+ryba","akvarium");
        recipes.put("rastaman+akvarium","BG");
/** Япония*/
        recipes.put("chelovek+ris","yaponec");
        recipes.put("yaponec+kniga","manga");
        recipes.put("yaponec+oruzhie","samuraj");
        recipes.put("yaponec+metall","katana");
        recipes.put("yaponec+instrument","robot");
        recipes.put("robot+manga","gigantskij_chelovekopodobnyj_robot");
        recipes.put("gigantskij_chelovekopodobnyj_robot+oruzhie","boevoj_gigantskij_chelovekopodobnyj_robot");
        recipes.put("tkan+bolnoj","ssanye_tryapki");
        recipes.put("ssanye_tryapki+chelovek","uborcshica");
        recipes.put("ssanye_tryapki+letchik","parashyutist");
        recipes.put("uchenyj+energiya","elektrichestvo");
        recipes.put("metall+elektrichestvo","alyuminij");
        recipes.put("metall+ugol","chugun");
        recipes.put("ptica+alyuminij","samolet");
        recipes.put("kit+metall","podvodnaya_lodka");
        recipes.put("samolet+chelovek","letchik");
        recipes.put("boevoj_gigantskij_chelovekopodobnyj_robot+zhizn","Evangelion");
        recipes.put("chelovek+podvodnaya_lodka","podvodnik");
        /** Биосфера */
        recipes.put("boloto+energiya","zhizn");
        recipes.put("boloto+zhizn","bakterii");
        recipes.put("voda+zhizn","vodorosli");
        recipes.put("bakterii+voda","plankton");
        recipes.put("bakterii+plankton","ryba");
        recipes.put("bakterii+boloto","cherv|sera");
        recipes.put("kamen+plankton","rakushki");
        recipes.put("plankton+ryba","kit");
        recipes.put("zemlya+plankton","cherv");

        recipes.put("vozduh+cherv","babochka");
        recipes.put("zemlya+cherv","zhuk");
        recipes.put("zhuk+pesok","skorpion");
        recipes.put("boloto+cherv","zmeya");
        recipes.put("pesok+cherv","zmeya");
        recipes.put("zhizn+kamen","yajco");
        recipes.put("zmeya+zmeya","yajco|zmeya|zmeya");
        recipes.put("ptica+ptica","yajco|ptica|ptica");
        recipes.put("yacsherica+yacsherica","yajco|yacsherica|yacsherica");
        recipes.put("dinozavr+dinozavr","yajco|dinozavr|dinozavr");
        recipes.put("cherepaha+cherepaha","yajco|cherepaha|cherepaha");
        recipes.put("vozduh+yajco","ptica");
        recipes.put("boloto+yajco","yacsherica");
        recipes.put("pesok+yajco","cherepaha");
        recipes.put("zemlya+yajco","dinozavr");
        recipes.put("vozduh+dinozavr","letayucshij_dinozavr");
        recipes.put("zmeya+cherv","yacsherica");
        recipes.put("voda+zmeya","ryba");
        recipes.put("vozduh+yacsherica","ptica");
        recipes.put("zemlya+yacsherica","zver");
        recipes.put("zhizn+zver","chelovek");
        recipes.put("golem+zhizn","chelovek");
        recipes.put("zver+voda","kit");
        recipes.put("chelovek+yad", "trup");
        recipes.put("instrument+skorpion","yad");
        recipes.put("zmeya+instrument","yad");
        recipes.put("grib+instrument","yad");

        recipes.put("chelovek+yajco","bolnoj|glist|glist|glist|glist|glist");
        recipes.put("chelovek+bolnoj","bolnoj|bolnoj");
        recipes.put("chelovek+bakterii","bolnoj");
        /** растения */
        recipes.put("boloto+vodorosli","moh");
        recipes.put("vodorosli+zemlya","grib");
        recipes.put("boloto+moh","paporotnik");
        recipes.put("zemlya+moh","trava");
        recipes.put("zemlya+semena","derevo");
        recipes.put("zhizn+pesok","semena");
        recipes.put("trava+trava","semena");
        recipes.put("derevo+derevo","semena");
        recipes.put("pashnya+semena","goroh");
        recipes.put("pashnya+trava","pshenica");
        recipes.put("pashnya+trostnik","ris");
        recipes.put("boloto+trava","trostnik");
        recipes.put("ogon+trava","tabak");
        recipes.put("zhizn+pepel","prizrak");
        recipes.put("zhizn+trup","zombi");
        recipes.put("zombi+trup","vurdalak");
        recipes.put("krov+chelovek","vampir");
        recipes.put("vampir+chelovek","vampir|vampir");
        recipes.put("vampir+zver","vampir|oboroten");
        recipes.put("derevo+zhizn","hodyachee_derevo");
        recipes.put("dinozavr+ogon","drakon");
        recipes.put("letayucshij_dinozavr+ogon","drakon");
        recipes.put("burya+ptica","grom-ptica");
        recipes.put("ogon+ptica","feniks");
        recipes.put("zhizn+ogon","ognennyj_elemental");

        recipes.put("glina+zhizn","golem");
        recipes.put("zhizn+lava","lavovyj_golem");
        recipes.put("zhizn+metall","metallicheskij_golem");
        recipes.put("voda+lavovyj_golem","kamen|energiya|energiya|kamen|energiya|par|energiya");
        recipes.put("voda+ognennyj_elemental","energiya|energiya|pepel|energiya|par|energiya|pepel");
        recipes.put("metall+chelovek","instrument|chelovek");
        recipes.put("derevo+instrument","drevesina|instrument");
        recipes.put("zemlya+instrument","pashnya");
        recipes.put("instrument+sherst","tkan|instrument");
        recipes.put("tkan+chelovek","odezhda");
        recipes.put("instrument+trostnik","bumaga");
        recipes.put("bumaga+pero","kniga");
        recipes.put("glina+chelovek","keramika");
        recipes.put("chelovek+chelovek","seks");
        recipes.put("kamen+chelovek","hizhina");
        recipes.put("glina+izvestnyak","cement");
        recipes.put("voda+cement","beton");
        recipes.put("beton+kirpich","kirpichnyj_dom");
        recipes.put("kirpichnyj_dom+steklo","neboskreb");
        recipes.put("drevesina+instrument","koleso");
        recipes.put("metall+par","parovoj_kotel");
        recipes.put("parovoj_kotel+ugol","parovoj_dvigatel");
        recipes.put("voda+drevesina","lodka");
        recipes.put("drevesina+lodka","derevyannyj_korabl");
        recipes.put("derevyannyj_korabl+tkan","parusnik");
        recipes.put("lodka+tkan","parusnaya_lodka");
        recipes.put("derevyannyj_korabl+parovoj_dvigatel","parohod");
        recipes.put("drevesina+koleso","telega");
        recipes.put("zver+telega","upryazhka");
        recipes.put("parovoj_dvigatel+telega","parovoz");
        recipes.put("instrument+metall","oruzhie|instrument");
        recipes.put("oruzhie+chelovek","ohotnik");
        recipes.put("oruzhie+yad","otravlennoe_oruzhie");
        recipes.put("otravlennoe_oruzhie+chelovek","ubijca");
        recipes.put("oruzhie+ohotnik", "voin");
        recipes.put("izvestnyak+navoz","selitra");
        recipes.put("selitra+sera","poroh");
        recipes.put("pyl+ogon","poroh");
        recipes.put("oruzhie+poroh","ognestrelnoe_oruzhie");
        recipes.put("grib+chelovek","shaman");
        recipes.put("ubijca+parusnik","pirat");
        recipes.put("geroj+parusnik","Kolumb");
        recipes.put("Kolumb+okean","Amerika");
        recipes.put("kamen+pshenica","muka");
        recipes.put("voda+muka","testo");
        recipes.put("ogon+testo","hleb");
        recipes.put("ogon+yajco","yaichnica");
        recipes.put("myaso+ogon","zharenoe_myaso");
        recipes.put("spirt+hleb","pivo");
        recipes.put("bumaga+tabak","sigarety");
        recipes.put("pshenica+spirt","pivo");
        recipes.put("voda+spirt","vodka");
        recipes.put("spirt+chelovek","alkash");
        recipes.put("pivo+chelovek","alkash");
        recipes.put("vodka+chelovek","alkash");
        recipes.put("zver+chelovek","chelovek|domashnij_skot");
        recipes.put("domashnij_skot+trava","domashnij_skot|navoz|moloko");
        recipes.put("domashnij_skot+chelovek","chelovek|myaso|sherst|moloko");
        recipes.put("zver+ohotnik","ohotnik|myaso|sherst|krov");
        recipes.put("ohotnik+ptica","ohotnik|myaso|pero|krov");
        recipes.put("dinozavr+ohotnik","dinozavr|krov");
        recipes.put("dinozavr+chelovek","dinozavr|krov");
        recipes.put("voin+zver","voin|krov");
        recipes.put("voin+dinozavr","voin|krov");
        recipes.put("voin+chelovek","trup|voin|krov");
        recipes.put("voin+drakon","geroj|krov");
        recipes.put("drakon+chelovek","drakon|pepel");
        recipes.put("drakon+ohotnik","drakon|pepel");


        // fire
        recipes.put("kniga+ogon","pepel");
        recipes.put("bumaga+ogon","pepel");
        recipes.put("moh+ogon","pepel");
        recipes.put("ogon+chelovek","trup");
        recipes.put("ogon+trup","pepel");
        recipes.put("drevesina+ogon","pepel|ugol");
        recipes.put("zmeya+ogon","pepel");
        recipes.put("ogon+cherv","pepel");
        recipes.put("ogon+yacsherica","pepel");
        recipes.put("ogon+tabak","pepel");
        recipes.put("ogon+hodyachee_derevo","pepel|prizrak");


        // Wildcard recipes: the element combined with anything
        recipes.put("Evangelion+*","vozduh|voda|ogon|zemlya");
        recipes.put("boevoj_gigantskij_chelovekopodobnyj_robot+*","pepel|prizrak|ugol|pesok|radiaciya|burya|energiya|ogon|lava|pyl|ogon");
        recipes.put("atomnaya_bomba+*","pepel|prizrak|ugol|pesok|radiaciya|burya|energiya|ogon|lava|pyl|ogon");
        recipes.put("filosofskij_kamen+*","zoloto");

        // Discovery hints
        discoveryHints = new Hashtable();
        discoveryHints.put("zhizn","Прекрасно! Вы открыли жизненную субстанцию. Жизнь в чистом виде. Есть много вещей, которые можно оживить. Теперь Вы богоподобны: время создавать флору и фауну.");
        discoveryHints.put("bakterii","Самая примитивная форма жизни. Но Вы можете запустить процесс эволюции.");
        discoveryHints.put("moh","Маленький зеленый мох! Такой маленький, но уже зеленый: это Ваше первое растение. Помогите ему достать до небес, создайте деревья!");
        discoveryHints.put("cherv","Теперь ваши создания могут чувствовать землю под ногами... Хм, у них нет ног? Так сделайте их! В вашем идеальном мире должны быть звери.");
        discoveryHints.put("yajco","Очень универсальная штука. Так что было раньше: курица или яйцо?:)");
        discoveryHints.put("zver","Всего один щаг отделяет зверя от человека");
        discoveryHints.put("drakon","О Боже! Дракон! Бегите! Спасайтесь! ТОлько герой может повергнуть его!");
        discoveryHints.put("chelovek","Венец творения. \"Я хочу есть, я хочу пить, я хочу крышу над головой, я хочу, я хочу! Хочу! Хочу...\"");
        discoveryHints.put("geroj","Тадам! Великий день настал: дракон повержен, отпразднуем же это и воздадим хвалу герою!");
        discoveryHints.put("doktor_Haus","Великий доктор! Не забывайте кормить его Викодином!");
        discoveryHints.put("Amerika","Великая страна, в ней есть почти всё!");
        discoveryHints.put("instrument","Инструменты, не плохая помощь Вам для осуществления великого замысла..");
        discoveryHints.put("filosofskij_kamen","Вы сделали это! То к чему стремится любой алхимик, теперь в Вашей власти! Но помни: Жадность губительна!");
        discoveryHints.put("atomnaya_bomba","Зачем Вам нужно было создавать эту чудовищную силу? Зачем??");
        discoveryHints.put("domashnij_skot","Это поможет обеспечить человека едой и одеждой!");

        // Секретная последовательность
        String secret="50|50|51|51|55|55|50";
        keyHistory=new Vector();
        secretCode=split(secret,"|");
        // One "%" placeholder per secret entry gives keyHistory the same length as secretCode;
        // pushKey keeps that length fixed and suggestHint compares the two index by index.
        for(int i=0;i<=secretCode.size()-1;i++){
            keyHistory.addElement("%");
        }
        // Add initial discoveries
        initDiscovered();
        // Menu items
        buildMenu();
        // initialize available elements grid
        initGameScreen();


    }

    /**
     * Recreates the main menu from scratch and reopens the "mydata" store, creating it when
     * absent. The Continue item appears only when the store holds at least one record; if opening
     * fails, recordCount becomes 0 and the item is left out. It runs at start-up, after a new game
     * deletes the store, and after the first element is saved, so the menu can gain Continue
     * during play.
     */
    private void buildMenu() {
        menu = new ListView();
        menu.initialize(this);
        menu.padding = 4;
        // Store
        saveStore = null;
        try {
            saveStore = RecordStore.openRecordStore("mydata", true);
            // The load loop later treats record ids 1 through this count as the saved elements.
            recordCount = saveStore.getNumRecords();
        } catch (RecordStoreNotFoundException ex) {
            recordCount = 0;
        } catch (RecordStoreException e) {
            recordCount = 0;
        }
        if (recordCount > 0) {
            menu.addItem("load", "Продолжить", "/img/load.png");
        }
        menu.addItem("new_game", "Новая игра", "/img/game.png");
        menu.addItem("about", "О игре", "/img/about.png");
        menu.addItem("exit", "Выход", "/img/exit.png");

    }

    /**
     * Resets discoveries to the four base elements. Their values are capitalised names, while
     * later discoveries store the lower-case names from elementNames; the hint panel shows these
     * stored values.
     */
    private void initDiscovered() {
        // Add initial discoveries
        discoveredElements = new Hashtable();
        discoveredElements.put("vozduh", "Воздух");
        discoveredElements.put("voda", "Вода");
        discoveredElements.put("ogon", "Огонь");
        discoveredElements.put("zemlya", "Земля");

    }

    /**
     * Rebuilds the grid from discoveredElements, so initDiscovered must run first for the grid to
     * match it. The grid height leaves panelHeight pixels free at the bottom for the hint panel
     * that drawGame draws.
     */
    private void initGameScreen() {
        game = new ListView();
        // Four default-font lines: with a 16-pixel font the shift gives 64, and the grid then gets
        // the screen height minus 64.
        panelHeight = Font.getDefaultFont().getHeight() << 2;
        game.initialize(this);
        game.height = getHeight() - panelHeight;

        game.setListBackground(242, 232, 255);
        game.setRowColor(233, 239, 248);
        game.setFocusBorderColor(70, 93, 121);

        game.padding = 1;

        game.fontSize = Font.SIZE_SMALL;
        // Row height 10 goes with the small font; the KEY_NUM0 cycle in keyPressed sets the other
        // pairs, medium with 0 and large with 25.
        game.rowHeight = 10;

        String k = null;
        String value = null;
        String imgPath = null;
        // Items follow Hashtable enumeration order, which is not guaranteed to match the order of
        // the puts, so the position of the base elements in the grid is not fixed by
        // initDiscovered.
        for (Enumeration e = discoveredElements.keys(); e !=null  && e.hasMoreElements();) {
            k = e.nextElement().toString();
            value = (String) discoveredElements.get(k);
            // The icon path is built from the element key alone.
            imgPath="/img/" + k + ".png";
            game.addItem(k, value, imgPath);
        }

    }

    /**
     * Drops the logo and the menu's cached images, so a splash painted afterwards shows the
     * loading text again. Any exception from clearing the cache is rethrown as an
     * IllegalStateException carrying only its message.
     */
    final void reloadMenu() {
        try {
            logo = null;
            menu.clearImageCache();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * A non-empty pendingScreen wins for one frame: it becomes currentScreen, its screen is drawn
     * and it is cleared. The names that arrive this way are the ones Back and the menu key set,
     * namely about, main_menu and game. Otherwise each recognised currentScreen is drawn by its
     * own branch below, and an unrecognised name draws nothing.
     */
    protected final void paint(Graphics graphics) {
        // Update current screen type
        if (pendingScreen.length() > 0) {
            currentScreen = pendingScreen;
            if (pendingScreen.equals("about")) {
                drawAbout(graphics);
            } else if (pendingScreen.equals("main_menu")) {
                drawMenu(graphics);
            } else if (pendingScreen.equals("game")) {
                drawGame(graphics);
            }
            // Cleared so the next paint goes through the currentScreen branches below instead of
            // repeating the switch.
            pendingScreen = "";
            return;
        }
        String txt = "";

        if (currentScreen.equals("error")) {
            clearBackground(graphics);
            graphics.setColor(200, 0, 0);
            graphics.drawString("Ошибка!\n", getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0, 0, 0);
            drawSoftKey(graphics, "Назад", 0);

            // infoText is filled by other classes through setInfoText; the text box sits 20 pixels
            // in from each side and 40 from the top.
            textPanel.draw(20, 40, canvasWidth - 40,
                    50, Font.SIZE_MEDIUM, Font.STYLE_PLAIN, Font.FACE_SYSTEM, graphics, infoText);
            textPanel.offsetY = (canvasHeight - 40);

            textPanel.updateLayout();


        } else if (currentScreen.equals("paint_logo")) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(graphics.getClipX(), graphics.getClipY(),
                    graphics.getClipWidth(), graphics.getClipHeight());

            txt = "Нажмите любую клавишу";
            // Main splash screen
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            if (font.stringWidth(txt) > canvasWidth + 20) {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            }
            graphics.setFont(font);
            graphics.setColor(13, 36, 201);
            // logo is null until setLogo stores an image, and reloadMenu sets it back to null, so
            // this branch shows a loading text and the prompt in black.
            if (logo == null) {
                graphics.setColor(0x0);
                graphics.drawString("Загрузка..", canvasWidth / 2,
                        (canvasHeight - font.getHeight()) / 2,
                        Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(txt, canvasWidth / 2,
                        canvasHeight / 2 + 20,
                        Graphics.HCENTER | Graphics.TOP);

            } else {
                // The logo is centred 20 pixels above the middle, and the prompt starts at half
                // height plus the logo height minus 10, placing it under the image.
                graphics.drawImage(logo, canvasWidth / 2,
                        canvasHeight / 2 - 20,
                        Graphics.HCENTER | Graphics.VCENTER);

                graphics.drawString(txt, canvasWidth / 2,
                        canvasHeight / 2 + logo.getHeight() - 10,
                        Graphics.HCENTER | Graphics.TOP);
            }


        } else if (currentScreen.equals("about")) {
            drawAbout(graphics);

        } else if (currentScreen.equals("main_menu")) {
            drawMenu(graphics);

        } else if (currentScreen.equals("game")) {
            drawGame(graphics);

        } else if (currentScreen.equals("obnovlenie")) {
            // latestVersion and downloadUrl are stored by setLatestVersion and setDownloadUrl.
            // Both branches offer the update soft key; only the status text depends on the
            // versions, which are compared as exact strings.
            clearBackground(graphics);

            drawTitle(graphics, "Обновление программы");
            graphics.setColor(0, 0, 0);

            graphics.drawString("Ваша версия: " + version, 10, 30, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("Последняя версия: " + latestVersion, 10, 50, Graphics.LEFT | Graphics.TOP);
            drawSoftKey(graphics, "Назад", 0);

            if (version.equals(latestVersion)) {
                graphics.drawString("Обновление не требуется.", 10, 70, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("Но вы всё равно можете скачать его.", 10, 85, Graphics.LEFT | Graphics.TOP);
                drawSoftKey(graphics, "Обновить", 1);

            } else {
                graphics.drawString("Требуется обновление!", 10, 70, Graphics.LEFT | Graphics.TOP);
                drawSoftKey(graphics, "Обновить", 1);
            }


        } else if (currentScreen.equals("message")) {

            clearBackground(graphics);
            graphics.setColor(0xb0c5e3);
            // Two outlines: one on the canvas edge and a white one inset by 15 pixels on every
            // side.
            graphics.drawRect(0, 0, canvasWidth, canvasHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(15, 15, canvasWidth - 30, canvasHeight - 30);
            graphics.setColor(0x5274aa);

            String prefix = "";

            // The pair line appears only while both chosen elements are still set. keyPressed
            // switches to this screen before drawGame runs again, and drawGame is what clears the
            // pair, so a discovery hint shows the combination that produced it, while a cheat
            // hint, raised with no pair chosen, shows without it.
            if (!resultText.equals("") & !firstElement.equals("") & !secondElement.equals("")) {
                // Names come from elementNames, so this line uses lower-case names even for the
                // base elements.
                prefix = elementNames.get(firstElement)+" + "
                        + elementNames.get(secondElement)+" = "
                        + resultText + "\n";
            }

            txt = prefix + messageText;

            // scrollOffset, zero or negative, moves the text upwards by whole 15-pixel steps.
            textPanel.draw(20, 40+scrollOffset, canvasWidth - 40,
                    50, Font.SIZE_MEDIUM, Font.STYLE_PLAIN, Font.FACE_SYSTEM, graphics, txt);
            textPanel.offsetY = (canvasHeight - 60 - scrollOffset);

            textPanel.updateLayout();

            drawSoftKey(graphics, "Назад", 0);

        }

    }

    /**
     * Draws the grid, then a hint panel of panelHeight pixels at the bottom of the clip holding
     * the progress line and the current pair. When both elements of a pair are set, this draw
     * shows "a + b = result" once and then unchecks the grid and clears the pair, so painting ends
     * a combination and the next FIRE starts a new pair.
     */
    private void drawGame(Graphics graphics) {
        // Clear background.
        clearBackground(graphics);
        game.paint(graphics);
        String hint = "";
        // newElementCount counts new keys from the last combination; resultText then holds the
        // whole result, for example "пар + камень", not only its new part.
        if (newElementCount > 0 ) {
            hint += "Вы открыли новый элемент - " + resultText + "!\n";
        }

        // Example: with only the four base elements found and N distinct keys in elementNames, the
        // line reads "Открыто 4 из N элементов".
        hint += "Открыто " + discoveredElements.size() + " из " + elementNames.size() + " элементов\n";
        if (!firstElement.equals("")) {
            // A lone first choice shows as "a + ", marking that a second pick is awaited.
            hint += discoveredElements.get(firstElement) + " + ";
            if (!secondElement.equals("")) {
                hint += discoveredElements.get(secondElement) + " = " + resultText;
                game.uncheckAll();
                firstElement = "";
                secondElement = "";
            }
        } else {
            hint += "Соединяйте элементы.";
        }

        // Hint panel border
        graphics.setColor(49, 108, 64);
        // A green rectangle and then a white one inset by one pixel on each side leave a one-pixel
        // green border around the panel.
        graphics.fillRect(0, graphics.getClipHeight() - panelHeight,
                graphics.getClipWidth(), panelHeight);

        graphics.setColor(255, 255, 255);
        graphics.fillRect(1, graphics.getClipHeight() - panelHeight + 1,
                graphics.getClipWidth() - 2, panelHeight - 2);

        graphics.setColor(0x0);
        textPanel.draw(3, graphics.getClipHeight() - panelHeight - 2,
                canvasWidth, 0, Font.SIZE_SMALL, Font.STYLE_PLAIN, Font.FACE_MONOSPACE,
                graphics, hint);


        textPanel.offsetY = (panelHeight + 5);

        textPanel.updateLayout();


    }

    private void drawMenu(Graphics graphics) {
        // Clear background.
        clearBackground(graphics);
        menu.paint(graphics);

    }

    /**
     * Rows are spaced by pos_y, the font height plus 5. With a 16-pixel font: author row at 35,
     * contact row at 56, version row at 77, since pos_y3 works out equal to pos_y2, and the text
     * block at 98.
     */
    private void drawAbout(Graphics graphics) {
        clearBackground(graphics);
        // Uses the font chosen on the splash screen, so this page shares the size picked there.
        graphics.setFont(font);
        drawTitle(graphics, "О программе");

        int pos_y = graphics.getFont().getHeight() + 5;

        int pos_x = 0;

        graphics.setColor(0x557da2);
        graphics.drawString("Автор: ", 5, 35, Graphics.LEFT | Graphics.TOP);
        pos_x = 5 + graphics.getFont().stringWidth("Автор: ");
        graphics.setColor(0x00138c);

        graphics.drawString("Алексей Смирнов", pos_x, 35,
                Graphics.LEFT | Graphics.TOP);
        int pos_y2 = pos_y + 35;

        graphics.setColor(0x557da2);
        graphics.drawString("Связь: ", 5, pos_y2, Graphics.LEFT | Graphics.TOP);
        pos_x = 5 + graphics.getFont().stringWidth("Связь: ");
        graphics.setColor(0x00138c);
        graphics.drawString("admin@game-studio.example", pos_x, pos_y2,
                Graphics.LEFT | Graphics.TOP);

        pos_y2 = pos_y2 + pos_y;
        int pos_y3 = (pos_y2 - pos_y) + pos_y;
        graphics.setColor(0x557da2);
        graphics.drawString("Версия: ", 5, pos_y3, Graphics.LEFT | Graphics.TOP);
        pos_x = 5 + graphics.getFont().stringWidth("Версия: ");
        graphics.setColor(0x00138c);
        graphics.drawString(version, pos_x, pos_y3, Graphics.LEFT | Graphics.TOP);

        // About text
        String aboutText = " Игра алхимик, создана по мотивам одноименной онлайн игры, написанной на JavaScript.\n" +
                " Java версия игры, специально для сайта game-studio.example";

        pos_y3 = pos_y3 + pos_y;
        textPanel.draw(5, pos_y3,
                canvasWidth - 5 - 10, 0, Font.SIZE_SMALL, Font.STYLE_PLAIN,
                Font.FACE_MONOSPACE, graphics, aboutText);
        textPanel.offsetY = (300);

        textPanel.updateLayout();

        //Left Soft Key
        drawSoftKey(graphics, "Назад", 0);
        // Right softkey
        drawSoftKey(graphics, "Обновить", 1);

    }

    /**
     * Fills the clip area with white.
     */
    private static void clearBackground(Graphics graphics) {
        // First paint the background color as white.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(),
                graphics.getClipWidth(), graphics.getClipHeight());

    }

    /**
     * side 0 draws at the bottom left, 1 at the bottom right and 2 at the bottom centre, each 3
     * pixels in from the clip edges; any other value draws nothing. It also sets the Graphics font
     * to the splash font, so later text drawn on the same Graphics keeps that font.
     */
    private void drawSoftKey(Graphics graphics, String txt, int side) {
        graphics.setColor(0x290350);

        graphics.setFont(font);
        if (side == 0) {
            // Left
            graphics.drawString(txt, 3, graphics.getClipHeight() - 3,
                    Graphics.LEFT | Graphics.BOTTOM);
        }

        if (side == 1) {
            // Right
            graphics.drawString(txt, graphics.getClipWidth() - 3,
                    graphics.getClipHeight() - 3,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }

        if (side == 2) {
            graphics.drawString(txt, graphics.getClipWidth() / 2,
                    graphics.getClipHeight() - 3, Graphics.HCENTER | Graphics.BOTTOM);
        }

    }

    /**
     * Draws the title of the screen.
     */
    private static void drawTitle(final Graphics graphics, final String title) {
        graphics.setColor(0x0);
        graphics.drawString(title, 10, 3, Graphics.LEFT | Graphics.TOP);

    }

    /**
     * Shifts the window one place left, dropping the oldest entry, and stores the new code as a
     * string in the last slot, so the size never changes. Example with three slots ["%", "50",
     * "51"] and key 55: the result is ["50", "51", "55"]. The vector is changed in place and also
     * returned. It needs at least one element, since an empty vector gives last = -1 and
     * setElementAt then throws.
     */
    private static Vector pushKey(Vector code, int keyCode) {
        int last = code.size() - 1;

        for (int i = 0; i <= last - 1; i++) {
            code.setElementAt(code.elementAt(i + 1), i);
        }
        code.setElementAt("" + keyCode, last);

        return code;
    }

    /**
     * Does nothing unless keyHistory equals secretCode entry by entry. Then it walks elementNames
     * in hash order and, for an undiscovered element, takes the first recipe found for it; if both
     * ingredients of that recipe are discovered, it shows them on the message screen, with Back
     * leading to the game. Only recipes whose whole value equals the key count, so results listed
     * inside a multi-result value are never suggested.
     */
    private void suggestHint() {
        boolean codeEntered = true;
        String k = null;
        String result = null;
        String recipeKey = "";

        // Hint is shown only after the secret key sequence was typed
        for (int i = 0; i <= secretCode.size() - 1; i++) {
            // Every index is compared without an early exit; one mismatch is enough to block the
            // hint.
            if (!secretCode.elementAt(i).equals(keyHistory.elementAt(i))) {
                codeEntered = false;
            }
        }

        String combination = "";
        Vector pair = null;
        if (codeEntered) {
        for (Enumeration e = elementNames.keys();e != null && e.hasMoreElements();) {
            k = (String) e.nextElement();

            if (!discoveredElements.containsKey(k)) {

                for (Enumeration er = recipes.keys();er != null && er.hasMoreElements();) {
                    combination = (String) er.nextElement();
                    result = (String) recipes.get(combination);

                    // Matches the whole value only: "par|kamen" does not equal "par".
                    if (result.equals(k)) {
                        // Нашли как это создать
                        recipeKey = combination;
                        break;
                    }
                }
                // Проверка
                if (!recipeKey.equals("")) {
                    // Splitting on "+" gives the two ingredient keys; for a wildcard key the
                    // second part is "*", which is never a discovered key, so wildcard recipes
                    // never produce a hint.
                    pair = split(recipeKey, "+");

                    if (discoveredElements.containsKey(pair.elementAt(0))
                            & discoveredElements.containsKey(pair.elementAt(1))) {
                        messageText = "Попробуй ка такой вариант:\n "
                                + elementNames.get(pair.elementAt(0))
                                + " + "
                                + elementNames.get(pair.elementAt(1))
                                + " \n\n" + "Мошеничать нехорошо!";
                        // The hint goes through the message screen, and Back there copies
                        // nextScreen into pendingScreen, which returns to the game.
                        currentScreen = "message";
                        nextScreen = "game";
                        repaint();
                        return;
                    }
                }
            }
        }
        }
    }

    // Negative key codes are device-specific soft and navigation keys
    protected final void keyPressed(int keyCode) {
        // Any key leaves the splash for the main menu, even while the logo is still loading.
        if (currentScreen.equals("paint_logo")) {
            // Go to main menu
            currentScreen = "main_menu";
            repaint();
            return;

        } else if (currentScreen.equals("main_menu")) {

            // Navigation accepts the Canvas direction constants, the number keys 2, 4, 6 and 8,
            // and several negative device codes; in the menu, right behaves like down and left
            // like up.
            if (keyCode == Canvas.DOWN | keyCode == Canvas.RIGHT
                    | keyCode == Canvas.KEY_NUM8 | keyCode == Canvas.KEY_NUM6
                    | keyCode == -60 | keyCode == -62 | keyCode == -2 | keyCode == -4) {
                // move down
                menu.moveDown();
                repaint();
                return;
            } else if (keyCode == Canvas.UP | keyCode == Canvas.LEFT
                    | keyCode == Canvas.KEY_NUM2 | keyCode == Canvas.KEY_NUM4
                    | keyCode == -59 | keyCode == -61 | keyCode == -1 | keyCode == -3) {
                //move up
                menu.moveUp();
                repaint();
                return;
            } else if (keyCode == Canvas.FIRE | keyCode == Canvas.KEY_NUM5
                    | keyCode == -5 | keyCode == -26 | keyCode == -20) {

                // nextScreen is set to the menu first, so a message or error opened from here
                // returns to the menu.
                String id = menu.getSelectedId();
                nextScreen = "main_menu";

                if (id.equals("exit")) {
                    try {
                        // Close failures are swallowed and the exit still proceeds.
                        saveStore.closeRecordStore();
                    } catch (RecordStoreNotOpenException e) {
                    } catch (RecordStoreException e) {
                    }

                    // Exit from a separate thread
                    new Thread(new ExitTask(this)).start();
                    return;
                } else if (id.equals("about")) {
                    currentScreen = "about";
                    repaint();
                    return;
                } else if (id.equals("new_game")) {
                    // Starting over deletes the whole "mydata" store, so earlier saves are lost.
                    // The store is closed first, since MIDP refuses to delete an open store;
                    // buildMenu then recreates it empty, which drops the Continue item and sets
                    // recordCount to 0, and initGameScreen rebuilds the grid from the four base
                    // elements.
                    currentScreen = "game";
                    try {
                        saveStore.closeRecordStore();
                    } catch (RecordStoreNotOpenException e) {
                    } catch (RecordStoreException e) {
                    }
                    try {
                        RecordStore.deleteRecordStore("mydata");
                    } catch (RecordStoreException ex) {
                    }
                    // refresh menu
                    recordCount = 0;
                    firstElement = "";
                    initDiscovered();
                    buildMenu();
                    initGameScreen();
                    repaint();
                    return;
                } else if (id.equals("load")) {
                    // Reads records 1 through recordCount, each holding one element key as bytes,
                    // and adds each key not yet discovered to discoveredElements and to the grid.
                    // The grid is not reset first, so keys already present are not added twice. A
                    // failing record is printed and skipped, and the rest still load.
                    currentScreen = "game";

                    byte[] record = null;
                    String el = null;
                    String imgPath = null;

                    // Ids are taken to run from 1 without gaps; a newly created MIDP store numbers
                    // records from 1, and this class only deletes the store whole, never single
                    // records.
                    for (int i = 1; i <= recordCount; i++) {
                        try {
                            record = saveStore.getRecord(i);
                            // Decoded with the platform default encoding, the same one
                            // element.getBytes() uses when saving.
                            el = new String(record);
                            if (discoveredElements.get(el) == null) {
                                // Новый элемент
                                discoveredElements.put(el,
                                        elementNames.get(el));
                                imgPath="/img/" + el + ".png";
                                game.addItem(el, (String) elementNames.get(el), imgPath);
                            }
                        } catch (RecordStoreNotOpenException ex) {
                            ex.printStackTrace();
                        } catch (InvalidRecordIDException ex) {
                            ex.printStackTrace();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                    }


                    repaint();
                    return;
                }
            }
            // Other keys only repaint; control then falls through to the screen checks below, none
            // of which matches main_menu.
            repaint();
        } else if (currentScreen.equals("error") | currentScreen.equals("message")
                ){
            // back
            if (keyCode == -6 | keyCode == -21 | keyCode == Canvas.KEY_NUM1
                    | keyCode == 105 | keyCode == 21 | keyCode == -202) {

                // Going through pendingScreen lets paint switch and draw the target in one pass;
                // scrollOffset is reset so the next message starts at the top.
                pendingScreen = nextScreen;
                scrollOffset = 0;
                repaint();
                return;
            } else if (keyCode == Canvas.DOWN | keyCode == Canvas.RIGHT
                    | keyCode == Canvas.KEY_NUM8 | keyCode == Canvas.KEY_NUM6
                    | keyCode == -60 | keyCode == -62 | keyCode == -2 | keyCode == -4) {
                // move down
                if (40+scrollOffset+textPanel.getHeight()>canvasHeight-15){
                    scrollOffset-=15;
                }
                repaint();
                return;
            } else if (keyCode == Canvas.UP | keyCode == Canvas.LEFT
                    | keyCode == Canvas.KEY_NUM2 | keyCode == Canvas.KEY_NUM4
                    | keyCode == -59 | keyCode == -61 | keyCode == -1 | keyCode == -3) {
                //move up
                scrollOffset+=15;
                // Clamped so the text can never be pushed below its starting position.
                if (scrollOffset>0){
                    scrollOffset=0;
                }
                repaint();
                return;
            }

        }

        if (currentScreen.equals("about")) {
            // Left soft key returns to the menu through pendingScreen; the right soft key starts a
            // VersionChecker, and this handler itself sets no new screen.
            if (keyCode == -6 | keyCode == -21 | keyCode == Canvas.KEY_NUM1
                    | keyCode == 105 | keyCode == 21 | keyCode == -202) {
                // Show main menu
                pendingScreen = "main_menu";
                repaint();
                return;
            } else if (keyCode == -7 | keyCode == 106 | keyCode == Canvas.KEY_NUM3
                    | keyCode == 22 | keyCode == -22) {

                new VersionChecker(this).start();
            }
        }
        if (currentScreen.equals("obnovlenie")) {
            // Back from the update screen goes to the about page, the screen it was reached from.
            if (keyCode == -6 | keyCode == -21 | keyCode == Canvas.KEY_NUM1
                    | keyCode == 105 | keyCode == 21 | keyCode == -202) {
                // Back to the about screen
                pendingScreen = "about";
                repaint();
                return;
            } else if (keyCode == -7 | keyCode == 106 | keyCode == Canvas.KEY_NUM3
                    | keyCode == 22 | keyCode == -22) {
                // Download new version
                try {
                    // platformRequest hands downloadUrl to the platform; if the platform cannot
                    // handle it, the exception is printed and the update screen stays.
                    midlet.platformRequest(downloadUrl);
                } catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (currentScreen.equals("game")) {

            // Each key on the game screen, including navigation and FIRE, enters the window before
            // it is handled, so the secret check always sees the last secretCode.size() keys,
            // whatever else they did.
            keyHistory = pushKey(keyHistory, keyCode);
            suggestHint();

            if (keyCode == Canvas.DOWN | keyCode == Canvas.RIGHT
                    | keyCode == Canvas.KEY_NUM8
                    | keyCode == -60 | keyCode == -62 | keyCode == -2 | keyCode == -4) {
                repaint();
                game.moveDown();
                repaint();
            } else if (keyCode == Canvas.UP | keyCode == Canvas.LEFT
                    | keyCode == Canvas.KEY_NUM2
                    | keyCode == -59 | keyCode == -61 | keyCode == -1 | keyCode == -3) {
                game.moveUp();
                repaint();
            } else if (keyCode == Canvas.KEY_NUM3 ) {
                // NUM3 jumps to the first item, NUM6 and NUM9 move one page of visibleRows up or
                // down, and # jumps to the last item.
                game.setSelectedIndex(0);
                repaint();
            } else if (keyCode == Canvas.KEY_NUM6 ) {
                game.setSelectedIndex(game.selectedIndex - game.visibleRows);
                repaint();
            } else if (keyCode == Canvas.KEY_NUM9 ) {
                game.setSelectedIndex(game.selectedIndex + game.visibleRows);
                repaint();
            } else if (keyCode == Canvas.KEY_POUND ) {
                game.setSelectedIndex(game.getItemCount() -1);
                repaint();
            } else if (keyCode == Canvas.KEY_STAR) {
                // Star toggles item icons on and off for the whole grid.
                if (game.imagesEnabled) {
                    game.disableImages();
                } else {
                    game.loadImages();
                }
                repaint();
            } else if (keyCode == Canvas.KEY_NUM0) {
                // KEY_NUM0 cycles the grid font small, medium, large and back to small, setting
                // each size's row height, and clears visibleRows on every change.
                if (game.fontSize == Font.SIZE_SMALL) {
                    game.fontSize = Font.SIZE_MEDIUM;
                    game.rowHeight = 0;
                } else if (game.fontSize == Font.SIZE_LARGE) {
                    game.fontSize = Font.SIZE_SMALL;
                    game.rowHeight = 10;
                } else if (game.fontSize == Font.SIZE_MEDIUM) {
                    game.fontSize = Font.SIZE_LARGE;
                    game.rowHeight = 25;
                }
                game.visibleRows = 0;
                repaint();
            } else if (keyCode == Canvas.FIRE | keyCode == Canvas.KEY_NUM5
                    | keyCode == -5 | keyCode == -26 | keyCode == -20) {
                // Selection is a small state machine: with no first element, the focused item
                // becomes the first and the only checked one; with a first but no second, it
                // becomes the second and the recipe is resolved; with both set, the next press
                // clears the pair. More than two checked items also clears everything.
                int index = game.selectedIndex;
                String id = game.getSelectedId();
                if (game.getCheckedCount() > 2) {

                    game.uncheckAll();
                    firstElement = "";
                    secondElement = "";
                } else if (firstElement.equals("")) {
                    firstElement = id;
                    secondElement = "";
                    game.uncheckAll();
                    game.toggleChecked(index);
                } else if (!secondElement.equals("")) {
                    game.uncheckAll();
                    firstElement = "";
                    secondElement = "";
                } else {
                    secondElement = id;
                    // check second item
                    if (game.checked.elementAt(index).equals("0")) {
                        game.toggleChecked(index);
                    }

                    // Извлечение результата
                    combinationResult="";
                    // Lookup order: first+second, then second+first, then the first element's
                    // wildcard, then the second's. Example: picking kamen then voda misses
                    // "kamen+voda" and finds "voda+kamen", giving pesok.
                    if (recipes.get(firstElement + "+" + secondElement) != null) {
                        combinationResult = (String) recipes.get(firstElement
                                + "+" + secondElement);
                    } else if (recipes.get(secondElement + "+" + firstElement) != null) {
                        combinationResult = (String) recipes.get(secondElement
                                + "+" + firstElement);

                    } else if (recipes.get(firstElement + "+*") != null) {
                        combinationResult = (String) recipes.get(firstElement
                                + "+*");

                    } else if (recipes.get(secondElement + "+*") != null) {
                        combinationResult = (String) recipes.get(secondElement
                                + "+*");
                    }

                    Vector result;
                    if (!combinationResult.equals("")) {
                        result = split(combinationResult, "|");
                        String element = null;
                        int count = result.size();
                        int position = 0;

                        // Both restart for each combination, so the panel and message describe
                        // only this result.
                        newElementCount = 0;
                        resultText = "";
                        // Идем по списку
                        for (Enumeration e = result.elements();e != null && e.hasMoreElements();) {
                            position++;
                            element = e.nextElement().toString();
                            resultText += elementNames.get(element);
                            // The separator goes between names but not after the last, so three
                            // results give "a + b + c".
                            if (position < count) {
                                resultText += " + ";
                            }
                            // Only keys not yet discovered are added, counted and saved; a key
                            // repeated in the same result value is handled once.
                            if (discoveredElements.get(element) == null) {
                                // Результат не "обнаружен"
                                discoveredElements.put(element,
                                        elementNames.get(element));
                                String imgPath="/img/" + element + ".png";
                                game.addItem(element,
                                        (String) elementNames.get(element), imgPath);
                                newElementCount+=1;
                                try{
                                    // Each new key is appended as its own record in getBytes()
                                    // encoding, and the stored record is then printed to standard
                                    // output. A failed add is ignored, so the element stays
                                    // discovered for this session but is not saved.
                                    byte[] buffer = element.getBytes();
                                    int recordId=saveStore.addRecord(buffer, 0, buffer.length);
                                    System.out.println(new String(saveStore.getRecord(recordId)));
                                } catch (RecordStoreFullException ex) {
                                } catch (RecordStoreNotOpenException ex) {
                                } catch (RecordStoreException ex) {
                                }


                                // The first save into an empty store closes it and calls
                                // buildMenu, which reopens it, reads the new record count and adds
                                // the Continue item. recordCount is set to 1 beforehand, so later
                                // saves in this run skip this block.
                                if (recordCount == 0) {
                                    recordCount = 1;
                                    try{
                                        saveStore.closeRecordStore();
                                    } catch (RecordStoreNotOpenException ex) {
                                        ex.printStackTrace();
                                    } catch (RecordStoreException ex) {
                                        ex.printStackTrace();
                                    }
                                    buildMenu();
                                }

                                // Completion is checked after each new element by comparing counts
                                // of distinct keys. If the last element also has a hint, the hint
                                // block below overwrites messageText and nextScreen, so the hint
                                // shows and Back returns to the game.
                                if (elementNames.size() == discoveredElements.size()) {
                                    currentScreen = "message";
                                    nextScreen = "main_menu";
                                    messageText = "Вы открыли все элементы!\n"
                                            + " Вы уже чувствуете себя Богом? Теперь весь Мир у Ваших ног, и ни что Вас не остановит!";

                                    repaint();
                                }
                                // A hint switches to the message screen; when one combination
                                // reveals several hinted elements, the last in the result list is
                                // the one shown.
                                if  (discoveryHints.get(element) !=null) {
                                    currentScreen = "message";
                                    nextScreen = "game";

                                    messageText = (String) discoveryHints.get(element);

                                    repaint();

                                }
                            }
                        }
                        if (resultText.equals("")) {
                            resultText = "Не вышло :(";
                        }
                    } else {
                        // No recipe for this pair
                        newElementCount = 0;
                        // With no match in any of the four lookups, the pair still shows with the
                        // failure text and nothing is saved.
                        resultText = "Не вышло :(";
                    }

                }
                repaint();
                return;
            } else if (keyCode == -6 | keyCode == -21 | keyCode == Canvas.KEY_NUM1
                    | keyCode == 105 | keyCode == 21 | keyCode == -202) {
                // Back shows the main menu through pendingScreen, so it is drawn in the same paint
                // pass.
                nextScreen = "game";
                pendingScreen = "main_menu";
                // menu
                repaint();
                return;
            }

        }

    }

    protected final void keyRepeated(int keyCode) {
        // Held keys only move: menu and grid stepping, grid paging with NUM6 and NUM9, and message
        // scrolling. Selection, Back and the other actions answer keyPressed alone, so holding
        // FIRE does not combine again, and repeats are not pushed into keyHistory.
        if (currentScreen.equals("main_menu")) {

            if (keyCode == Canvas.DOWN | keyCode == Canvas.RIGHT
                    | keyCode == Canvas.KEY_NUM8 | keyCode == Canvas.KEY_NUM6
                    | keyCode == -60 | keyCode == -62 | keyCode == -2 | keyCode == -4) {
                // move down
                menu.moveDown();
                repaint();
                return;
            } else if (keyCode == Canvas.UP | keyCode == Canvas.LEFT
                    | keyCode == Canvas.KEY_NUM2 | keyCode == Canvas.KEY_NUM4
                    | keyCode == -59 | keyCode == -61 | keyCode == -1 | keyCode == -3) {
                //move up
                menu.moveUp();
                repaint();
                return;
            }
        }
        if (currentScreen.equals("game")) {

            if (keyCode == Canvas.DOWN | keyCode == Canvas.RIGHT
                    | keyCode == Canvas.KEY_NUM8
                    | keyCode == -60 | keyCode == -62 | keyCode == -2 | keyCode == -4) {
                game.moveDown();
                repaint();
                return;
            } else if (keyCode == Canvas.UP | keyCode == Canvas.LEFT
                    | keyCode == Canvas.KEY_NUM2
                    | keyCode == -59 | keyCode == -61 | keyCode == -1 | keyCode == -3) {
                game.moveUp();
                repaint();
                return;
            } else if (keyCode == Canvas.KEY_NUM6 ) {
                game.setSelectedIndex(game.selectedIndex - game.visibleRows);
                repaint();
                return;
            } else if (keyCode == Canvas.KEY_NUM9 ) {
                game.setSelectedIndex(game.selectedIndex + game.visibleRows);
                repaint();
                return;
            }

        }
        if (currentScreen.equals("error") | currentScreen.equals("message")
                ) {
            if (keyCode == Canvas.DOWN | keyCode == Canvas.RIGHT
                    | keyCode == Canvas.KEY_NUM8 | keyCode == Canvas.KEY_NUM6
                    | keyCode == -60 | keyCode == -62 | keyCode == -2 | keyCode == -4) {
                // Same limit as in keyPressed: scroll down only while the text's bottom edge is
                // below canvasHeight minus 15.
                if (40+scrollOffset+textPanel.getHeight()>canvasHeight-15){
                    scrollOffset-=15;
                }
                repaint();
                return;
            } else if (keyCode == Canvas.UP | keyCode == Canvas.LEFT
                    | keyCode == Canvas.KEY_NUM2 | keyCode == Canvas.KEY_NUM4
                    | keyCode == -59 | keyCode == -61 | keyCode == -1 | keyCode == -3) {
                //move up
                scrollOffset+=15;
                if (scrollOffset>0){
                    scrollOffset=0;
                }
                repaint();
                return;
            }

        }
    }

    /**
     * Split array.
     */
    private static Vector split ( String original, String separator ) {
        // Searches for each separator from one past the current start, so a separator at index 0
        // is not treated as one. Example: "a|b|c" yields "a", then "b" after the start moves past
        // the separator, then "c" from the tail; a string with no separator yields itself, and an
        // empty string yields an empty Vector. It steps past a separator by one character, so only
        // single-character separators split cleanly.
        Vector nodes = new Vector();
        int startpos = 0;
        int endpos;
        String sstr;
        if ( original.equals("") ) {return nodes;}
        while ( startpos != -1 ) {
            if ( startpos != -1 ) {
                endpos = original.indexOf(separator, startpos+1);
                if ( endpos != -1 ) {
                    if ( startpos > 0 ) { startpos = startpos +1 ; }
                    sstr = original.substring(startpos, endpos);
                    startpos = endpos;
                } else {
                    if ( startpos > 0 ) {
                        sstr = original.substring(startpos+1);
                        startpos = -1;
                    } else {
                        sstr = original.substring(startpos);
                        startpos = -1;
                    }
                }
                nodes.addElement(sstr);
            }
        }
        return nodes;
    }

    /**
     * Package-level static accessors like this one give other classes reach into the canvas's
     * private state; this one stores the splash logo and returns the same image.
     */
    static Image  setLogo(AlchemyCanvas canvas, Image i) {
        canvas.logo = i;
        return i;
    }

    /**
     * Returns the midlet reference that the constructor stored.
     */
    static alhimik getMidlet(AlchemyCanvas canvas) {
        return canvas.midlet;
    }

    /**
     * Stores the text the error screen shows; it does not switch the screen itself.
     */
    static String setInfoText(AlchemyCanvas canvas,String s) {
        canvas.infoText = s;
        return s;
    }

    /**
     * Parses a "|"-separated list of key=value pieces into a new Hashtable and rebuilds configKeys
     * and configValues on the canvas in the same order. Each piece splits at its first "=", so a
     * value may itself contain "="; pieces with no "=" or with an empty key are skipped, and a
     * repeated key overwrites the table entry but is appended again to both vectors. Example:
     * "a=1|b=x=y|c" gives a to 1 and b to x=y, and c is dropped.
     */
    static Hashtable parseConfig(AlchemyCanvas canvas,String original) {
        final Hashtable config = new Hashtable();
        String k, v;

        canvas.configKeys = new Vector();
        canvas.configValues = new Vector();

        String sstr;
        int startpos = 0;
        int endpos;
        String[] pair = {"", ""};

        // An empty input returns an empty table and leaves both vectors freshly emptied.
        if (!original.equals("")) {

            while (startpos != -1) {

                if (startpos != -1) {
                    // The same scan as split, fixed to the "|" character.
                    endpos = original.indexOf('|', startpos + 1);
                    if (endpos != -1) {
                        if (startpos > 0) {
                            startpos = startpos + 1;
                        }
                        sstr = original.substring(startpos, endpos);
                        startpos = endpos;
                    } else {
                        if (startpos > 0) {
                            startpos = startpos + 1;
                        }
                        sstr = original.substring(startpos);
                        startpos = -1;
                    }

                    // Обработка пары
                    pair[0] = "";
                    pair[1] = "";
                    if (!sstr.equals("")) {
                        int t = sstr.indexOf("=");
                        if (t != -1) {
                            pair[0] = sstr.substring(0, t);
                            pair[1] = sstr.substring(t + 1);
                        }
                    }
                    k = pair[0];
                    v = pair[1];
                    if (!k.equals("")) {
                        config.put(k, v);
                        canvas.configKeys.addElement(k);
                        canvas.configValues.addElement(v);
                    }
                }
            }

        }

        return config;
    }

    /**
     * Stores the URL that the update screen's right soft key passes to platformRequest.
     */
    static String setDownloadUrl(AlchemyCanvas canvas, String d) {
        canvas.downloadUrl=d;
        return d;
    }

    /**
     * Stores the version string that the update screen compares, as an exact string, with the
     * built-in version.
     */
    static  String setLatestVersion(AlchemyCanvas canvas, String v) {
        canvas.latestVersion=v;
        return v;
    }

    
}
