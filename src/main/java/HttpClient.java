/*
 * Sends one form-encoded POST through the MIDP connection framework and returns the whole reply as
 * text. post encodes the body, opens the connection, writes the body and checks the status before
 * it reads anything. An IOException or a status other than 200 both give an empty string.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends form data to the game's server.
 */
final class HttpClient {

    /**
     * POSTs the form-encoded params and returns the reply's body as UTF-8 text, or "" when the
     * server can't be reached or answers other than 200.
     */
    public final String post(String url, String params) {
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Encoding comes first so that Content-Length counts bytes, not chars: "act=version"
            // is 11 bytes, but each Cyrillic char takes 2 bytes in UTF-8.
            byte[] body = params.getBytes("UTF-8");
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", "" + body.length);
            out = connection.openOutputStream();
            out.write(body);
            out.flush();
            // The request goes out by this call at the latest, so the reply is only read after the
            // 200 check.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return "";
            }
            in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int n;
            // Reads take up to 256 bytes each, so a 600-byte body takes at least three reads, for
            // example 256, 256 and 88.
            while ((n = in.read(chunk)) != -1) {
                reply.write(chunk, 0, n);
            }
            return new String(reply.toByteArray(), "UTF-8");
        } catch ( IOException e ) {
            return "";
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch ( IOException e ) {
            }
        }
    }
}
