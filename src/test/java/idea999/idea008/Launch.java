/*
 * Drives appMain through its whole start-up lifecycle, advances the paused main looper's clock,
 * then walks the decor view tree depth-first and renders the same tree into a bitmap. NATIVE
 * graphics mode lets draw() fill the bitmap with real pixels.
 */
package idea999.idea008;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts appMain as Android would, lets its timers tick for two seconds, prints the texts on
 * screen and saves the window as target/appMain.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // visible() attaches the decor view to the window so that it is laid out and gets a size.
        // createBitmap below rejects a width or height of zero.
        appMain app = Robolectric.buildActivity(appMain.class).create().start().resume().visible().get();
        // The main looper only runs when told to: idleFor moves its clock two seconds ahead and
        // runs every task and delayed post that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = app.getWindow().getDecorView();
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/appMain.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/appMain.png (" + root.getWidth() + " x " + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so texts in hidden rows
        // or tabs are left out, and so are empty texts.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in index order before moving on, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
