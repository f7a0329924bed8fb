/*
 * Checks each single zone on its own: ZoneText, ZoneImage, ZoneVideo, ZoneWeb and ZoneAnimation
 * are each given a map and added, then the view they put on the screen is inspected. Before each
 * test, banner.png is copied into the downloads content folder and the player is started. The last
 * test starts the player again with true, adds text, web and gadget views, and checks that
 * removeZone takes each one back off the frame layout.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetec.library.R;
import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job L7: each single zone shows what it is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonesTest {

    /**
     * The content folder under the device's downloads, set in startPlayer, where image and video
     * zones look up files by name.
     */
    private File content;

    @Before
    public void startPlayer() throws Exception {
        content = new File(RobolectricDevice.downloads(), "FenveTec/Content");
        FileUtils.copyFile(new File("src/example/presentation/banner.png"), new File(content, "banner.png"));
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);
    }

    /**
     * Adds the zone and returns the screen's last child, so it relies on addZone appending its
     * view at the end; each caller inspects the view straight after adding it.
     */
    private static View added(Zone zone) {
        zone.addZone();
        return Global.getScreen().getChildAt(Global.getScreen().getChildCount() - 1);
    }

    /**
     * Returns the top-left pixel of an ImageView's bitmap, the value the image tests use to tell
     * banner.png from the built-in picture.
     */
    private static int pixel(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void textZoneShowsItsText() {
        TextView text = (TextView) added(new ZoneText(new ZoneText.Map().setText("Lobby open").setTextColor(Color.RED)));

        assertEquals("Lobby open", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void imageZoneShowsItsFileOrTheBuiltInPicture() {
        assertEquals(Color.rgb(255, 170, 0), pixel(added(new ZoneImage(new ZoneImage.Map().setFilename("banner.png")))));
        // A map with no filename falls back to the built-in picture, whose corner pixel the
        // samples test expects as well.
        assertEquals(Color.rgb(70, 130, 180), pixel(added(new ZoneImage(new ZoneImage.Map()))));
    }

    @Test
    public void videoZonePlaysItsFileOrTheDemoAndTakesItsLength() {
        // A registered 4200 ms gives the map a duration of 5, and 3000 ms below gives 3, so part
        // of a second counts as a whole one. The value is written back into the map the zone was
        // given.
        RobolectricDevice.videoLength(Uri.parse(content + "/clip.mp4"), "4200");
        ZoneVideo.Map file = new ZoneVideo.Map().setFilename("clip.mp4");
        ZoneVideo.ViewVideo video = (ZoneVideo.ViewVideo) added(new ZoneVideo(file));
        assertEquals(content + "/clip.mp4", shadowOf(video).getVideoURIString());
        assertEquals(5, (int) file.getDuration());

        // With no filename the zone plays the packaged demo through an android.resource URI built
        // from the installer package and the raw resource id, and the length is registered under
        // that exact URI.
        Uri demo = Uri.parse("android.resource://com.fenvetec.displayitx.installer/" + R.raw.displayitx_demo_sd_low);
        RobolectricDevice.videoLength(demo, "3000");
        ZoneVideo.Map builtIn = new ZoneVideo.Map();
        video = (ZoneVideo.ViewVideo) added(new ZoneVideo(builtIn));
        assertEquals(demo.toString(), shadowOf(video).getVideoURIString());
        assertEquals(3, (int) builtIn.getDuration());
    }

    @Test
    public void webZoneLoadsItsAddressOrItsHtml() {
        ZoneWeb.ViewWeb web = (ZoneWeb.ViewWeb) added(new ZoneWeb(new ZoneWeb.Map().setSource("vendor.example/menu")));
        assertEquals("http://vendor.example/menu", shadowOf(web).getLastLoadedUrl());

        // With setData(true) the source is handed to loadData as HTML content instead of being
        // loaded as an address.
        web = (ZoneWeb.ViewWeb) added(new ZoneWeb(new ZoneWeb.Map().setData(true).setSource("<h1>Menu</h1>")));
        assertEquals("<h1>Menu</h1>", shadowOf(web).getLastLoadData().data);
    }

    @Test
    public void animationZoneShowsItsFramesFromDownloads() throws Exception {
        // The frames go into Global.DIRECTORY_DOWNLOADS, where the animation zone reads them.
        // frame_1 is banner.png and frame_2 is the blue sky drawable, so their corner pixels tell
        // them apart.
        FileUtils.copyFile(new File(content, "banner.png"), new File(Global.DIRECTORY_DOWNLOADS, "frame_1.png"));
        FileUtils.copyFile(new File("src/main/res/drawable/blue_sky.png"), new File(Global.DIRECTORY_DOWNLOADS, "frame_2.png"));

        ImageView image = (ImageView) added(new ZoneAnimation(new ZoneAnimation.Map().addElement("frame_1.png", 1).addElement("frame_2.png", 2)));

        AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
        assertEquals(2, animation.getNumberOfFrames());
        // Element durations are in seconds: 1 and 2 become frames of 1000 and 2000 ms.
        assertEquals(1000, animation.getDuration(0));
        assertEquals(2000, animation.getDuration(1));
        assertEquals(Color.rgb(255, 170, 0), ((BitmapDrawable) animation.getFrame(0)).getBitmap().getPixel(0, 0));
        assertEquals(Color.rgb(135, 206, 235), ((BitmapDrawable) animation.getFrame(1)).getBitmap().getPixel(0, 0));
        assertTrue(animation.isRunning());

        // A second zone holds only its own frames, and a file that is missing gives no frame.
        image = (ImageView) added(new ZoneAnimation(new ZoneAnimation.Map().addElement("frame_2.png", 3).addElement("missing.png", 1)));
        assertEquals(1, ((AnimationDrawable) image.getDrawable()).getNumberOfFrames());
    }

    @Test
    public void zonesLeaveTheFrameLayoutTheyWereSetOn() {
        // With the player started as true, the count of 3 shows the text zone, the web zone and
        // the gadget's view from setView all landing on Global.getFrameLayout.
        RobolectricDevice.player(true, Global.UPDATE_METHOD_FTP_SERVER);
        ZoneText text = new ZoneText(new ZoneText.Map().setText("Lobby open"));
        text.addZone();
        ZoneWeb web = new ZoneWeb(new ZoneWeb.Map().setSource("vendor.example/menu"));
        web.addZone();
        ZoneGadget gadget = new ZoneGadget(new ZoneGadget.Map());
        gadget.setView(new TextView(Global.getActivity()));
        assertEquals(3, Global.getFrameLayout().getChildCount());

        // removeZone takes each view back off that same layout, including the gadget's, which was
        // placed by setView without addZone.
        text.removeZone();
        web.removeZone();
        gadget.removeZone();
        assertEquals(0, Global.getFrameLayout().getChildCount());
    }
}
