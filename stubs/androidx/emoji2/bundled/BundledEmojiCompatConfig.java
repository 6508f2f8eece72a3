// Stand-in for androidx emoji2-bundled, which no registry here serves and whose emoji font this
// build does not ship: an EmojiCompat config that loads the metadata from the device's own emoji
// font (served emoji2 MetadataRepo). Where no emoji font with EmojiCompat metadata is found, as on
// the JVM under Robolectric, loading reports a failure and the emoji views show plain text.
package androidx.emoji2.bundled;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.SystemFonts;
import android.os.Build;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    /**
     * The context is ignored here. The library's BundledEmojiCompatConfig reads the emoji font
     * bundled in the app's assets, while this stub searches the device's system fonts.
     */
    public BundledEmojiCompatConfig(Context context) {
        super(new SystemFontLoader());
    }

    private static class SystemFontLoader implements EmojiCompat.MetadataRepoLoader {

        @Override
        public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
            new Thread(() -> {
                Throwable failure = new FileNotFoundException("no emoji font with EmojiCompat metadata");
                for (File file : emojiFontFiles()) {
                    try (InputStream in = new FileInputStream(file)) {
                        callback.onLoaded(MetadataRepo.create(Typeface.createFromFile(file), in));
                        return;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                callback.onFailed(failure);
            }, "EmojiCompatLoader").start();
        }

        private static List<File> emojiFontFiles() {
            List<File> files = new ArrayList<>();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    for (Font font : SystemFonts.getAvailableFonts()) {
                        File file = font.getFile();
                        if (file != null && file.getName().contains("Emoji") && !files.contains(file)) {
                            files.add(file);
                        }
                    }
                }
            } catch (RuntimeException e) {
                // no font list on this platform; try the usual path below
            }
            File file = new File("/system/fonts/NotoColorEmoji.ttf");
            if (file.exists() && !files.contains(file)) {
                files.add(file);
            }
            return files;
        }
    }
}
