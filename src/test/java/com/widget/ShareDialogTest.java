/*
 * Fetches share info from a local server through ShareRepository, then shows a ShareDialog with
 * that data and taps the WeChat button. The dialog closes and reports the missing-client message
 * through its MessageListener.
 */
package com.widget;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.listener.MessageListener;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.Status;
import com.lormevio.lib_core.share.ShareRepository;
import com.model.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import scroll.earth.com.lib_sharesdk.R;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void sharingTheFetchedLinkToWeChatTellsThatTheClientIsMissing() throws Exception {
        Server server = Server.start().useAsProxy();
        try {
            LiveData<Resource<BaseResponse<ShareInfo>>> share = new ShareRepository(
                    AppInitializer.getInstance().getComponent().environment().fudaoRetrofit()).loadShareInfo(0);
            List<Resource<BaseResponse<ShareInfo>>> seen = new ArrayList<>();
            // observeForever needs no lifecycle owner and stores every emitted Resource, so the
            // latest one is always last.
            share.observeForever(seen::add);
            long end = System.currentTimeMillis() + 10_000;
            // Loops until the latest status is no longer LOADING or 10 s pass, idling the main
            // looper each time so that values posted from the network thread get delivered.
            while (seen.get(seen.size() - 1).getStatus() == Status.LOADING && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The first getData unwraps the Resource and the second unwraps the BaseResponse.
            ShareInfo info = seen.get(seen.size() - 1).getData().getData();

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ShareDialog dialog = new ShareDialog(activity, 0);
            List<String> messages = new ArrayList<>();
            dialog.setListener(new MessageListener() {
                @Override
                public void showTip(String tip) {
                }

                @Override
                public void showMessage(String message) {
                    messages.add(message);
                }
            });
            dialog.setShareType(2);
            dialog.setShareData(info.shareData);
            dialog.show();
            // The host has no WeChat client installed, so the click takes the not-installed
            // branch.
            dialog.findViewById(R.id.share_weixin).performClick();

            assertFalse(info.shareData.shareUrl.isEmpty());
            assertFalse(dialog.isShowing());
            // The message compared is the dialog's own string resource.
            assertEquals(activity.getString(R.string.install_weichat_apk), messages.get(0));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
