package com.calmelia.iot.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new avatar from the album: picked, cropped, uploaded, and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends WithPeers {

    /**
     * Encodes a solid 200×200 square as PNG. Different colours give different bytes, so the upload
     * can be told apart from the album picture.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndShown() throws Exception {
        // This makes the account, logs in and opens the main screen. The menu then leads to the
        // more screen, whose user-info row opens the profile.
        Activity main = Host.toMain("13800000026", "secret1");
        Host.tap(main.findViewById(R.id.btn_toolbar_menu));
        Host.tap(Host.next().findViewById(R.id.rl_user_info));
        Activity user = Host.next();
        // Gives the profile screen time to finish loading before the avatar is tapped.
        Host.pump(500);
        final ImageView avatar = (ImageView) user.findViewById(R.id.iv_avatar);
        Host.tap(avatar);
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, 0, 0);

        // the album hands back a picture
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        // Item 0 of the chooser dialog must be the album choice, because the first request the
        // test sees is a pick.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(user.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "album.png");
        write(picture, png(Color.BLUE));
        shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop app writes the square crop where the app asked
        ShadowActivity.IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        byte[] cropped = png(Color.RED);
        // The crop intent's output extra names the file the app will upload. Writing red there
        // while the album holds blue shows that the cropped file, not the picked one, is the one
        // sent.
        write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), cropped);
        shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The wait lasts up to 15 s for the success dialog, which appears once the upload response
        // has come back.
        assertTrue(Host.awaitDialog("上传成功"));
        String url = cloud.user("13800000026").get("user_img");
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            served.write(buf, 0, n);
        }
        assertArrayEquals(cropped, served.toByteArray());

        // The current drawable is kept so the wait below can tell when the loader has set a new
        // one.
        final Object placeholder = avatar.getDrawable();
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The drawable must change and also be of the image loader's own drawable class,
                // so a placeholder swap alone does not pass.
                return avatar.getDrawable() != placeholder && avatar.getDrawable().getClass().getName().contains("Picasso");
            }
        }, 10000));
        assertNotSame(placeholder, avatar.getDrawable());
    }
}
