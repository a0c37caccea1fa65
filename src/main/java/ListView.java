/*
 * Keeps a scrollable list of titled rows and paints it onto a Graphics with per-state colours,
 * optional per-row images and a scroll bar. Callers add rows with addItem, call initialize once
 * with the owning canvas to set colours and start background image loading, then move the
 * selection with moveUp, moveDown or setSelectedIndex and call paint for each frame. Sizes left at
 * zero are derived on the first paint from the clip and the font. When a selected title is too
 * wide, paint advances a text offset and asks the owner to repaint again, so the title keeps
 * scrolling until the selection moves.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ListView {

    /**
     * Each row lives at the same index in ids, titles, imagePaths and checked; addItem appends to
     * all four together, so their sizes stay equal.
     */
    private Vector ids = new Vector();
    private Vector titles = new Vector();
    private Vector imagePaths = new Vector();

    /**
     * Each entry is the string "1" for checked or "0" otherwise; toggleChecked, uncheckAll,
     * getCheckedCount and paint compare against these exact strings.
     */
    public Vector checked = new Vector();

    /**
     * Maps an image path to its loaded Image; disableImages replaces every value with an empty
     * string, and loadImages puts Images back.
     */
    private Hashtable imageCache;

    private AlchemyCanvas owner;

    /**
     * Horizontal shift in pixels of the selected title when it is too wide to fit; moveUp and
     * moveDown reset it to zero.
     */
    private int textScrollOffset;

    /**
     * Scratch slot reused by loadImage, loadImages and paint for the image currently being
     * handled.
     */
    private Image currentImage;
    /**
     * Set by the background ImageLoadTask and null until it finishes, so every use in paint checks
     * for null first.
     */
    private Image loadingImage;
    private Image placeholderImage;

    /**
     * True after a selection move, which makes paint reset the text offset; the scrolling-title
     * branch clears it so paint keeps requesting repaints.
     */
    private boolean dirty;

    /**
     * Index of the row drawn at the top of the list.
     */
    private int firstVisible = 0;
    /**
     * Vertical shift of all rows: -padding once the list is scrolled past the first row, otherwise
     * 0; recomputed on every paint.
     */
    private int scrollY      = 0;

    /**
     * Origin offsets added to row and scroll bar positions; initialize sets both to 0.
     */
    private int anchorX;
    private int anchorY;

    /**
     * Zeroed by initialize, like height, rowHeight and visibleRows, and then filled in by the
     * first paint from the clip and the font.
     */
    private int width;
    public  int height;
    public  int rowHeight;
    public  int padding;

    public  int selectedIndex;
    public  int visibleRows;
    /**
     * Size passed to Font.getFont in paint; left at 0 it selects Font.SIZE_MEDIUM.
     */
    public  int fontSize;

    public boolean imagesEnabled = true;
    /**
     * Pixel width of the scroll bar; the colour fields that follow hold separate 0-255 red, green
     * and blue parts passed to Graphics.setColor in paint.
     */
    private int scrollBarWidth;
    private int backgroundRed;
    private int backgroundGreen;
    private int backgroundBlue;
    private int listBackgroundRed;
    private int listBackgroundGreen;
    private int listBackgroundBlue;
    private int unselectedBorderRed;
    private int unselectedBorderGreen;
    private int unselectedBorderBlue;
    private int unselectedFillRed;
    private int unselectedFillGreen;
    private int unselectedFillBlue;
    private int spareOneRed;
    private int spareOneGreen;
    private int spareOneBlue;
    private int scrollTrackRed;
    private int scrollTrackGreen;
    private int scrollTrackBlue;
    private int scrollThumbRed;
    private int scrollThumbGreen;
    private int scrollThumbBlue;
    private int focusBorderRed;
    private int focusBorderGreen;
    private int focusBorderBlue;
    private int focusFillRed;
    private int focusFillGreen;
    private int focusFillBlue;
    private int spareThreeRed;
    private int spareThreeGreen;
    private int spareThreeBlue;
    private int checkedBorderRed;
    private int checkedBorderGreen;
    private int checkedBorderBlue;
    private int checkedFillRed;
  	private int checkedFillGreen;
  	private int checkedFillBlue;
  	private int spareTwoRed;
  	private int spareTwoGreen;
  	private int spareTwoBlue;
  	private int focusCheckedBorderRed;
  	private int focusCheckedBorderGreen;
  	private int focusCheckedBorderBlue;
  	private int focusCheckedFillRed;
  	private int focusCheckedFillGreen;
  	private int focusCheckedFillBlue;
  	private int spareFourRed;
  	private int spareFourGreen;
  	private int spareFourBlue;

  	/**
  	 * Prepares only the image cache and scroll state; colours and sizes stay zero until initialize
  	 * runs.
  	 */
  	ListView() {
  		this.imageCache = new Hashtable();
  		this.firstVisible = 0;
  		this.scrollY = 0;
  		this.dirty = true;
  		this.imagesEnabled = true;
  		this.textScrollOffset = 0;
  	}


  	/**
  	 * initialize overwrites this colour, so this call only takes effect when made after
  	 * initialize; the same holds for the two setters below.
  	 */
  	public final void setListBackground(int r, int g, int b) {
  		this.listBackgroundRed = r;
  		this.listBackgroundGreen = g;
  		this.listBackgroundBlue = b;
  	}

  	public final void setRowColor(int r, int g, int b) {
  		this.unselectedFillRed = r;
  		this.unselectedFillGreen = g;
  		this.unselectedFillBlue = b;
  	}

  	public final void setFocusBorderColor(int r, int g, int b) {
  		this.focusBorderRed = r;
  		this.focusBorderGreen = g;
  		this.focusBorderBlue = b;
  	}

  	public final int getItemCount() {
  		return this.ids.size();
  	}

  	/**
  	 * Reads ids directly, so it throws when the list is empty or selectedIndex is out of range.
  	 */
  	public final String getSelectedId() {
  		return this.ids.elementAt(this.selectedIndex).toString();
  	}

  	/**
  	 * Clamps index into 0..size-1 and then picks firstVisible so the selected row is in view.
  	 * Example with visibleRows 4: index 5 gives firstVisible 5, then 5 + 5 > 5, so firstVisible
  	 * becomes 5 - 4 + 1 = 2, showing rows 2 to 5 with the selection at the bottom. On an empty
  	 * list index ends at -1 and only firstVisible is clamped back to 0. Unlike moveUp and
  	 * moveDown, it neither marks dirty nor resets the title offset.
  	 */
  	public final void setSelectedIndex(int index) {
  		if (index < 0) {
  			index = 0;
  		}

  		if (index > this.ids.size() - 1) {
  			index = this.ids.size() - 1;
  		}

  		this.selectedIndex = index;
      	this.firstVisible = index;

      	if (this.firstVisible < 0) {
  			this.firstVisible = 0;
  		} else if ((this.firstVisible + index) > (this.visibleRows + 1)) {
  			this.firstVisible = index - this.visibleRows + 1;
  		}

      	if (this.firstVisible < 0) {
          	this.firstVisible = 0;
      	}
  	}

    /**
     * Flips the flag at index; any value other than "1" becomes "1".
     */
    public final void toggleChecked(int index) {
      	if (this.checked.elementAt(index).equals("1")) {
          	this.checked.setElementAt("0", index);
      	} else {
          	this.checked.setElementAt("1", index);
        }
    }

    public final void uncheckAll() {
    	// Keeps the vector's size and sets every entry to "0".
    	for (int i = 0, lastIndex = this.checked.size() - 1; i <= lastIndex; i++) {
      		this.checked.setElementAt("0", i);
    	}
    }

    /**
     * Advances the selection unless it is already on the last row, and scrolls the window down one
     * row once the selection passes the bottom visible row. Marking dirty makes the next paint
     * restart the title at offset 0.
     */
    public final void moveDown() {
        if (this.selectedIndex < this.ids.size() - 1) {
        	this.selectedIndex++;
        }

        if (this.selectedIndex > ((this.firstVisible + this.visibleRows) - 1)) {
        	this.firstVisible++;
        }

        this.dirty = true;
        this.textScrollOffset = 0;
    }

    /**
     * Moves up unless already on row 0; if the selection goes above the window, the window's top
     * follows it.
     */
    public final void moveUp() {
      	if (this.selectedIndex > 0) {
        	this.selectedIndex--;
      	}

      	if (this.selectedIndex < this.firstVisible) {
        	this.firstVisible = this.selectedIndex;
      	}

      	this.dirty = true;
      	this.textScrollOffset = 0;
    }

    /**
     * Counts entries equal to "1"; an empty list gives 0.
     */
    public final int getCheckedCount() {
      	int checkedCount = 0;

      	Enumeration e = this.checked.elements();
      	while (e != null && e.hasMoreElements()) {
    	  String k = e.nextElement().toString();
        	if (k.equals("1")) {
            	checkedCount++;
        	}
      	}

      	return checkedCount;
    }

  	/**
  	 * Appends one unchecked row to all four parallel vectors. The image at url is loaded at once
  	 * unless url is null or already cached, so rows sharing a path share one Image.
  	 */
  	public final void addItem(String id, String title, String url) {
      	this.ids.addElement(id);
     	this.titles.addElement(title);
      	this.imagePaths.addElement(url);
      	this.checked.addElement("0");
      	if (url != null && imageCache.get(url) == null) {
          	this.loadImage(url);
      	}
  	}

  	/**
  	 * Loads url synchronously with Image.createImage and caches the result under url. If loading
  	 * throws IOException nothing is cached, and paint later falls back to the placeholder for that
  	 * row.
  	 */
  	private void loadImage(String url) {
	    this.currentImage = null;
	    if (url != null) {
	      try {
	    	  this.currentImage = Image.createImage(url);
	    	  if ( this.currentImage == null ) {
	    		  this.currentImage = this.placeholderImage;
	    	  }
	    	  this.imageCache.put(url, currentImage);
	      } catch ( IOException ioe ) {
	      }
	    }
  	}

  	/**
  	 * Must run before paint, which repaints through the owner stored here. The image thread starts
  	 * before the fields below are set, so early paints may still see null loading and placeholder
  	 * images.
  	 */
  	public final void initialize(AlchemyCanvas parent) {
      	this.owner = parent;

      	// Предзагрузка
        new Thread( new ImageLoadTask( this ) ).start();
      	this.anchorX = 0;
      	this.anchorY = 0;
      	this.width = 0;
      	this.height = 0;
      	this.rowHeight = 0;
      	// padding 1 with the other sizes at 0 makes paint derive them from the first Graphics it
      	// receives.
      	this.padding = 1;
      	this.visibleRows = 0;

        // background
      	this.backgroundRed = 9;
      	this.backgroundGreen = 91;
      	this.backgroundBlue = 201;

      	// list background
      	this.listBackgroundRed = 183;
      	this.listBackgroundGreen = 205;
      	this.listBackgroundBlue = 252;

      	// unselected border
      	this.unselectedBorderRed = 255;
      	this.unselectedBorderGreen = 255;
      	this.unselectedBorderBlue = 255;

      	// unselected fill
      	this.unselectedFillRed = 183;
      	this.unselectedFillGreen = 205;
      	this.unselectedFillBlue = 252;

      	this.spareOneRed = 0;
      	this.spareOneGreen = 0;
      	this.spareOneBlue = 0;

      	// focus border
      	this.focusBorderRed = 224;
      	this.focusBorderGreen = 1;
      	this.focusBorderBlue = 1;

      	// focus fill
      	this.focusFillRed = 183;
      	this.focusFillGreen = 205;
      	this.focusFillBlue = 252;

      	this.spareThreeRed = 0;
      	this.spareThreeGreen = 0;
      	this.spareThreeBlue = 0;

      	// checked border
      	this.checkedBorderRed = 120;
      	this.checkedBorderGreen = 198;
      	this.checkedBorderBlue = 137;

      	// checked fill
      	this.checkedFillRed = 152;
      	this.checkedFillGreen = 245;
      	this.checkedFillBlue = 170;

      	this.spareTwoRed = 0;
      	this.spareTwoGreen = 0;
      	this.spareTwoBlue = 0;

      	// focus checked border
      	this.focusCheckedBorderRed = 167;
      	this.focusCheckedBorderGreen = 107;
      	this.focusCheckedBorderBlue = 214;

      	// focus checked fill
      	this.focusCheckedFillRed = 116;
      	this.focusCheckedFillGreen = 193;
      	this.focusCheckedFillBlue = 131;

      	this.spareFourRed = 0;
      	this.spareFourGreen = 0;
      	this.spareFourBlue = 0;

      	// scroll
      	this.scrollTrackRed = 211;
      	this.scrollTrackGreen = 206;
      	this.scrollTrackBlue = 245;

      	// scroll
      	this.scrollThumbRed = 144;
      	this.scrollThumbGreen = 134;
      	this.scrollThumbBlue = 237;

      	this.scrollBarWidth = 10;
  	}

  	/**
  	 * Draws one frame: derives missing sizes, fills the background, draws the visible rows with
  	 * colours chosen by selected and checked state, adds their images, and shows a scroll bar when
  	 * not all rows fit.
  	 */
  	public final void paint(Graphics g) {
      	if (this.width <= 0) {
        	this.width = g.getClipWidth();
      	}

      	if (this.height == 0) {
        	this.height = g.getClipHeight();
      	}

      	// rowHeight comes from the Graphics' current font, before fontSize is applied below, so
      	// changing fontSize alters text size but not row height.
      	if (this.rowHeight <= 0) {
        	this.rowHeight = g.getFont().getHeight() + 4;
      	}

      	// Keeps the height at least one row plus padding on both sides plus the border.
      	if (this.height < this.rowHeight + (this.padding << 1) + 2) {
        	this.height = this.rowHeight + (this.padding << 1) + 3;
      	}

      	// Rows sit rowHeight + 4 apart inside an inset of padding + 1 on each side. Example:
      	// height 200, padding 1 and rowHeight 20 give (200 - 4) / 24 = 8 rows.
      	if (this.visibleRows <= 0) {
        	this.visibleRows = (this.height - ((this.padding + 1) << 1)) / (this.rowHeight + 4);
      	}

      	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.fontSize));

         
        // background
      	g.setColor(this.backgroundRed, this.backgroundGreen, this.backgroundBlue);
      	g.fillRect(0, 0, this.width, this.height);

      	int emptyRowCount = 0;
        int emptyTop = 0;
        // Last drawn row, clipped to the last row of the list; for an empty list this is -1, so
        // the row loop is skipped.
        int lastVisibleIndex = this.firstVisible + visibleRows - 1;
        if (lastVisibleIndex > this.ids.size() - 1) {
        	lastVisibleIndex = this.ids.size() - 1;
        }

        if(firstVisible >0){
        	scrollY = -padding;
        }else{
        	scrollY = 0;
        }
        // Lengthens the list background by one or two paddings when rows remain below the window,
        // so the fill reaches further down.
        int buffer = 0;
        if (lastVisibleIndex < this.ids.size() - 1) {

        	if(this.firstVisible == 0)
        		buffer = padding;
        	else buffer = 2*padding;
        }
   	g.setColor(this.listBackgroundRed, this.listBackgroundGreen, this.listBackgroundBlue);
        g.fillRect(this.padding, scrollY + this.padding,
                this.width - (this.padding << 1), this.height - (this.padding << 1) + buffer);
      	// With no rows, shows the loading image once it has arrived, plus a fixed text string, in
      	// place of rows.
      	if (this.ids.size() <= 0) {
          	g.setColor(0, 0, 0);

          	if ( loadingImage != null ) {
          	g.drawImage(loadingImage,
                      this.padding + 3,
                      this.padding + (this.rowHeight / 2),
                      Graphics.TOP | Graphics.LEFT);
          	}
          	g.drawString("Загрузка..", this.width / 2,
                  this.padding + (this.rowHeight / 2),
                  Graphics.TOP |
                  Graphics.HCENTER);
      	}

        for (int i = this.firstVisible; i <= lastVisibleIndex; i++) {

        	String item = this.titles.elementAt(i).toString();
    	  	// Baseline for BOTTOM-anchored text: row top plus half the row height plus half the
    	  	// font height, which centres the text vertically in the row.
    	  	int itemY = this.scrollY + ((i - this.firstVisible) *(this.rowHeight + 4)) + this.padding + 1 +
               (this.rowHeight / 2) + (g.getFont().getHeight() / 2);

        	// The selected row uses the focus colours, or the focus-checked colours when it is
        	// also checked; each row is a filled rectangle with a border of the same bounds.
        	if (i == this.selectedIndex) {
            	if (
                   this.checked.elementAt(i).equals("1"))
                {
                	g.setColor(this.focusCheckedFillRed, this.focusCheckedFillGreen,
                        this.focusCheckedFillBlue);
                    g.fillRect(this.anchorX + this.padding + 1,
                              this.scrollY + ((i - this.firstVisible) * (this.rowHeight + 4)) +
                              this.padding + 1,
                              this.width - (2*(this.padding + 1)) - 1,
                              this.rowHeight + 1);
                    g.setColor(this.focusCheckedBorderRed, this.focusCheckedBorderGreen,
                        this.focusCheckedBorderBlue);
                    g.drawRect(this.anchorX + this.padding + 1,
                              this.scrollY + ((i - this.firstVisible) * (this.rowHeight + 4)) +
                              this.padding + 1,
                              this.width - (2*(this.padding + 1)) - 1,
                              this.rowHeight + 1);

                    	g.setColor(0, 0, 0);
                }
                	else
            	{

                    g.setColor(this.focusFillRed, this.focusFillGreen, this.focusFillBlue);
                    g.fillRect(this.anchorX + this.padding + 1, this.scrollY + ((i - this.firstVisible) * (this.rowHeight + 4)) + this.padding + 1,
                              this.width - (2*(this.padding + 1)) - 1, this.rowHeight + 1);
                    g.setColor(this.focusBorderRed, this.focusBorderGreen, this.focusBorderBlue);
                    g.drawRect(this.anchorX + this.padding + 1, this.scrollY + ((i - this.firstVisible) * (this.rowHeight + 4)) + this.padding + 1,
                              this.width - (2*(this.padding + 1)) - 1, this.rowHeight + 1);

               			g.setColor(0, 0, 0);
                	}

               // a title too wide for the row scrolls while it is selected
                	if ( g.getFont().stringWidth(item) < ( this.width - (2*(this.padding + 1)) - 25 ) )
                	{
                		// Titles narrower than the row less 25 pixels are centred, keeping clear
                		// of the left area where the row image is drawn.
                		g.drawString(item, this.anchorX + this.width / 2,itemY,Graphics.BOTTOM| Graphics.HCENTER);
                		
                	}else{
                		// Wide titles start 25 pixels in and shift left by textScrollOffset on
                		// each paint. Once the offset exceeds the title width it jumps to minus
                		// that width: a 150-pixel title is drawn at offsets 0 to 151, then
                		// continues from -149, re-entering from the right.
                		g.drawString(item,this.anchorX + this.padding + 25 - this.textScrollOffset,itemY,Graphics.BOTTOM | Graphics.LEFT);

                		if(this.textScrollOffset > g.getFont().stringWidth(item)) this.textScrollOffset = - g.getFont().stringWidth(item);
                    	this.textScrollOffset++;
                    	// Clearing dirty makes the end of paint call owner.repaint, so the title
                    	// keeps moving until a selection move sets dirty again.
                    	this.dirty = false;
                	}

            	}
            	
            	else {

              	// Unselected rows use the checked colours or the plain row colours.
              	if (this.checked.elementAt(i).equals("1")) {

                	g.setColor(this.checkedFillRed, this.checkedFillGreen, this.checkedFillBlue);
                   	g.fillRect(this.anchorX + this.padding + 1,
                            		this.scrollY + ((i - this.firstVisible) * (this.rowHeight + 4)) +
                            		this.padding + 1, this.width - (2*(this.padding + 1)) - 1,
                            		this.rowHeight + 1);
                   	g.setColor(this.checkedBorderRed, this.checkedBorderGreen,
            							this.checkedBorderBlue);
                    g.drawRect(this.anchorX + this.padding + 1, this.scrollY +
                              ((i - this.firstVisible) * (this.rowHeight + 4)) +
                              this.padding + 1, this.width - (2*(this.padding + 1)) - 1,
                              this.rowHeight + 1);

               		
               		g.setColor(0, 0, 0);
              	}
              	
              	else {
              		g.setColor(this.unselectedFillRed, this.unselectedFillGreen,	this.unselectedFillBlue);
	                g.fillRect(this.anchorX + this.padding + 1, this.scrollY + ((i - this.firstVisible) *
	                            (this.rowHeight + 4)) + this.padding + 1,
	                            this.width - (2*(this.padding + 1)) - 1,
	                            this.rowHeight + 1);
	                g.setColor(this.unselectedBorderRed, this.unselectedBorderGreen,
	                            this.unselectedBorderBlue);
	                g.drawRect(this.anchorX + this.padding + 1, this.scrollY + ((i - this.firstVisible) *
	                            (this.rowHeight + 4)) + this.padding + 1,
	                            this.width - (2*(this.padding + 1)) - 1,
	                            this.rowHeight + 1);

                	
                	g.setColor(0, 0, 0);
                	
              	}

                // Unselected wide titles are drawn from the fixed left start without scrolling.
                if ( g.getFont().stringWidth(item) < ( this.width - (2*(this.padding + 1)) - 25 ) )
                {
                	g.drawString(item, this.anchorX + this.width / 2, itemY,
                           Graphics.BOTTOM | Graphics.HCENTER);
                }
                else {g.drawString(item,this.anchorX + this.padding + 25,itemY,Graphics.BOTTOM | Graphics.LEFT);}
            }

            // A null path or a missing cache entry falls back to the placeholder, and nothing is
            // drawn while the placeholder is still null.
            if (this.imagesEnabled) {

            	if (this.imagePaths.elementAt(i) != null) {
            	String url = this.imagePaths.elementAt(i).toString();
            	this.currentImage = (Image) this.imageCache.get(url);
            } else {
            		this.currentImage = this.placeholderImage;
            }

            if ( this.currentImage == null ) {
            	this.currentImage = this.placeholderImage;
            }

            if ( this.currentImage != null ) {
            	// Images are drawn at the row's top-left, 3 pixels in, without scaling to the row.
            	int top = this.scrollY + ((i - this.firstVisible) * (this.rowHeight + 4)) +
                      		this.padding + 1;
            	g.drawImage(this.currentImage, this.anchorX + this.padding + 3, top, 
                      	Graphics.TOP | Graphics.LEFT);                     
            }
            }
            
        }

        // scroll bar
        if ( ids.size() > visibleRows ) {
        	
          	// The track runs the full height along the right edge, over the rightmost
          	// scrollBarWidth pixels of the rows.
          	g.setColor(this.scrollTrackRed, this.scrollTrackGreen, this.scrollTrackBlue);
          	g.fillRect(this.anchorX + this.width - this.scrollBarWidth, this.anchorY, 
                      	this.scrollBarWidth, this.height);
          	// full height of all rows
          	int contentHeight = this.ids.size() *  ( this.rowHeight + 4) + this.padding + 1;
          
          	// Thumb length is the height scaled by the visible share of the content, minus 5;
          	// thumbTop scales the top row's offset the same way. Example: height 200 and 20 rows
          	// with rowHeight 20 and padding 1 give contentHeight 482, thumbHeight 40000 / 482 - 5
          	// = 77, and firstVisible 5 gives thumbTop 120 * 200 / 482 = 49.
          	int thumbHeight = ( this.height * this.height ) / contentHeight-5;
          	int thumbTop    = this.firstVisible * (this.rowHeight + 4)  *
                        this.height / contentHeight;
          	
          	g.setColor(this.scrollThumbRed, this.scrollThumbGreen, this.scrollThumbBlue);
        	g.fillRect(this.anchorX + this.width - this.scrollBarWidth + 2, thumbTop, 
                      	this.scrollBarWidth - 4, thumbHeight);
        }

        // While dirty, the title offset is reset; otherwise another repaint is requested at once,
        // which drives the scrolling title and needs owner set by initialize.
        if (this.dirty) {
        	this.textScrollOffset = 0;
        } else {
        	this.owner.repaint();
        }
  	}

  	public final void clearImageCache() {
    	this.imageCache = null;
  	}

  	/**
  	 * Turns off image drawing and frees the cached Images by overwriting each value with an empty
  	 * string while keeping the paths as keys, so loadImages can reload them.
  	 */
  	public final void disableImages() {

    	this.imagesEnabled = false;
    	Enumeration e = this.imageCache.keys();
    	while (e != null && e.hasMoreElements()) {
    		String k = e.nextElement().toString();
        	this.imageCache.put(k, "");
    	}
  	}

    /**
     * Reloads every cached path synchronously and turns images back on. An IOException stops the
     * loop, leaving the remaining entries as they were and imagesEnabled unchanged.
     */
    public final void loadImages() {

      	try {
        	Enumeration e = this.imageCache.keys();
        	while (e != null && e.hasMoreElements()) {
        		String k = e.nextElement().toString();
            	currentImage = Image.createImage(k);
            	if ( currentImage == null ) {
            		currentImage = this.placeholderImage;
            	}
            	this.imageCache.put(k, currentImage);
        	}

          	this.imagesEnabled = true;
      	} catch ( IOException ioe ) {
      	}
    }

    /**
     * Used by ImageLoadTask from its background thread; returns the image it stores.
     */
    static Image setLoadingImage(ListView list, Image loadingImage) {
    	list.loadingImage = loadingImage;
    	return loadingImage;
    }

    static Image setPlaceholderImage(ListView list, Image placeholderImage) {
    	list.placeholderImage = placeholderImage;
    	return placeholderImage;
    }
}
