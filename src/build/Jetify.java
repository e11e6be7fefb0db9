import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/**
 * Build step (run by maven-antrun-plugin as a single-file source program): rewrites the
 * android.support.* references (bytecode, res XML, manifest) of the given AARs to androidx.*,
 * in place, with Jetifier's default support-library-28 to androidx mapping.
 * Usage: java -cp JETIFIER_CLASSPATH Jetify.java DIR FILE...
 */
public class Jetify {
  public static void main(String[] args) throws Exception {
    Processor processor = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(),
        /* reversedMode */ false, /* rewritingSupportLib */ false,
        /* useFallbackIfTypeIsMissing */ true, /* allowAmbiguousPackages */ false,
        /* stripSignatures */ true, /* dataBindingVersion */ null);
    for (int i = 1; i < args.length; i++) {
      File in = new File(args[0], args[i]);
      File out = new File(args[0], args[i] + ".jetified");
      if (!in.isFile()) throw new IllegalArgumentException("no such AAR: " + in);
      processor.transform2(Set.of(new FileMapping(in, out)), /* copyUnmodifiedLibsAlso */ true,
          /* skipLibsWithAndroidXReferences */ false);
      Files.move(out.toPath(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
      System.out.println("jetified " + in.getName());
    }
  }
}
