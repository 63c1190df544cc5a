import java.io.InputStream;
import java.net.URL;

/**
 * Reads the ccis URL given as its argument to the end and prints how many bytes it read and how long
 * that took.
 */
public class ReadCcis {

    public static void main(String[] args) throws Exception {
        // The clock starts before the URL is opened, so the printed time includes opening the
        // connection.
        long start = System.currentTimeMillis();
        int bytes;
        try(InputStream in = new URL(args[0]).openStream()){
            bytes = in.readAllBytes().length;
        }
        System.out.println("Read " + bytes + " bytes in " + (System.currentTimeMillis() - start) / 1000.0 + " s");
    }
}
