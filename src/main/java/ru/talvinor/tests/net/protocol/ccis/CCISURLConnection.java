/*
 * Opens the resource that a ccis URL names and wraps it in a rate-limited stream. The constructor
 * does all the work: the URL host picks classpath or filesystem mode, the path names the resource,
 * and a query such as 64k sets capacity and unit. Failures are only recorded in flags, and connect
 * and getInputStream turn them into MalformedURLException or FileNotFoundException.
 */
package ru.talvinor.tests.net.protocol.ccis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.talvinor.tests.io.CapacityUnit;
import ru.talvinor.tests.io.ControllableCapacityInputStream;

public class CCISURLConnection extends URLConnection {

    /**
     * These are package-visible so that CCISHelper builds URLs in the form this class accepts.
     */
    final static String MODE_FILESYSTEM = "filesystem",
                        MODE_CLASSPATH = "classpath",
                        PROTOCOL = "ccis";

    private static final Set<String> modes = new HashSet<>();

    static {
        modes.add(MODE_CLASSPATH);
        modes.add(MODE_FILESYSTEM);
    }

    /**
     * The whole query must be digits followed by one lowercase unit letter, such as 64k. Anything
     * else leaves the rate unset.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("(\\d+)([bkm])");

    private boolean invalidMode = false;
    private String mode;
    private boolean invalidResourceName = false;
    private String path;
    private ControllableCapacityInputStream ccis;

    public CCISURLConnection(URL url){
        super(url);
        this.mode = url.getHost();

        if(!this.modes.contains(this.mode)){
            this.invalidMode = true;
            this.ccis = null;
            return;
        }

        // Drops the leading '/' that URL.getPath() keeps; a URL with no path has none.
        this.path = url.getPath().isEmpty() ? "" : url.getPath().substring(1);
        InputStream src = null;

        if(MODE_CLASSPATH.equals(this.mode)){

            // Class.getResourceAsStream resolves a name without a leading '/' relative to this
            // class's package.
            src = this.getClass().getResourceAsStream(this.path);
            if(src == null){
                this.invalidResourceName = true;
                this.ccis = null;
                return;
            }

        } else if(MODE_FILESYSTEM.equals(this.mode)){

            File f = new File(this.path);
            if(!f.exists()){
                this.invalidResourceName = true;
                this.ccis = null;
                return;
            }
            try {
                src = new FileInputStream(f);
            } catch (FileNotFoundException ex) {
                // A directory or an unreadable file cannot be opened either.
                this.invalidResourceName = true;
                this.ccis = null;
                return;
            }

        }

        String query = url.getQuery();
        int capacity = -1;
        CapacityUnit unit = null;
        // A query shorter than two characters cannot hold both a number and a unit.
        if(query != null && query.length() > 1){
            Matcher m = this.PARAM_PATTERN.matcher(query);
            if(m.matches()){
                // A number too large for an int leaves capacity at -1, which the stream treats as
                // unthrottled.
                try {
                    capacity = Integer.parseInt(m.group(1));
                } catch (NumberFormatException ex){}
                unit = CapacityUnit.Map.getBySymbol(m.group(2).charAt(0));
            }
        }

        // Without a valid query the unit falls back to megabytes, but capacity stays -1, so the
        // stream still reads unthrottled.
        if(unit == null) unit = CapacityUnit.MegaBytesPerSecond;

        this.ccis = new ControllableCapacityInputStream(src, capacity, unit);
    }

    @Override
    public void connect() throws IOException {
        checkMode();
        checkResourceName();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        checkMode();
        checkResourceName();
        // Returns the same stream on every call. Its source was already opened in the constructor.
        return this.ccis;
    }

    private void checkMode() throws MalformedURLException {
        if(this.invalidMode)
            throw new MalformedURLException(new StringBuilder("Mode ").append(this.mode)
                .append(" is not supported by ").append(PROTOCOL).append(" protocol!").toString());
    }

    private void checkResourceName() throws FileNotFoundException {
        if(this.invalidResourceName)
            throw new FileNotFoundException("Resource "+ this.path + " is not found in " + this.mode + "!");
    }
}
