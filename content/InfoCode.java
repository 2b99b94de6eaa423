import com.fendalia.codes.reader.TCheckSum;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes the infocode checksum into the first line of each info.txt given, the way
 * TInfoGroupCode.AddGroup checks it: every later line longer than one character goes to
 * TCheckSum.AddCheckSum in order. Run with -Dfile.encoding=UTF-8, the charset the app reads with.
 */
public class InfoCode {
    public static void main(String[] args) throws Exception {
        for (String name : args) {
            TCheckSum sum = new TCheckSum(new BufferedReader(new StringReader("infocode\t\n")), "infocode\t");
            BufferedReader in = new BufferedReader(new FileReader(name));
            try {
                String first = in.readLine();
                if (first == null || !first.startsWith("infocode\t"))
                    throw new IllegalStateException(name + ": the first line must start with infocode<TAB> (UTF-8, no BOM)");
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() > 1)
                        sum.AddCheckSum(line);
                }
            } finally {
                in.close();
            }

            Field field = TCheckSum.class.getDeclaredField("chackInt");
            field.setAccessible(true);
            StringBuilder code = new StringBuilder();
            for (int x : (int[]) field.get(sum))
                code.append(Integer.toHexString(x));

            // Only the first line is replaced; the hashed lines are kept byte for byte.
            Path path = Paths.get(name);
            byte[] data = Files.readAllBytes(path);
            int end = 0;
            while (end < data.length && data[end] != '\n')
                end++;
            byte[] head = ("infocode\t" + code).getBytes("UTF-8");
            byte[] out = new byte[head.length + data.length - end];
            System.arraycopy(head, 0, out, 0, head.length);
            System.arraycopy(data, end, out, head.length, data.length - end);
            Files.write(path, out);
            System.out.println(name + ": infocode " + code);
        }
    }
}
