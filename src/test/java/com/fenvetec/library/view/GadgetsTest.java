/*
 * Builds gadgets from their JSON type pairs and checks what each shows. This covers the calendar's
 * date lines and background colour, the analog clock's date layout or logo, and the digital
 * clock's background and placement. It also covers the scroll text read from the Content folder
 * file or from assets. Files are written before the player is set up, and network-fed text is
 * awaited with idleUntil. Two private fields of the analog clock view are read by reflection.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Palette;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.HttpStandIn;

/**
 * Job L8: each gadget, built from its JSON type pair, shows what it was given at its location.
 */
@RunWith(RobolectricTestRunner.class)
public class GadgetsTest {

    /**
     * Parses the JSON into a GadgetItem and adds its zone to the screen, which the child count
     * later checks.
     */
    private static Gadget.GadgetItem gadget(String json) throws Exception {
        Gadget.GadgetItem gadget = new Gadget.GadgetItem(new JSONObject(json));
        gadget.addZone();
        return gadget;
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared on the
     * view's class itself rather than inherited.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void calendarAndClocksShowWhatTheyWereGiven() throws Exception {
        File content = new File(RobolectricDevice.downloads(), "FenveTec/Content");
        // The logo file is copied in before player setup; the logo clock below expects a drawable
        // from it.
        FileUtils.copyFile(new File("src/main/res/drawable/ic_launcher.png"), new File(content, Global.WIDGET_LOGO));
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);
        Date now = new Date();

        TextView calendar = (TextView) gadget("{\"type\": [\"calendar\", \"basic\"], \"color\": \"navy\", \"location\": \"Top-Left\"}").getView();
        // The calendar shows the weekday, the day of the month and the month name on three lines,
        // in the default locale.
        assertEquals(new SimpleDateFormat("EEEE\nd\nMMMM").format(now), calendar.getText().toString());
        assertEquals(Palette.NAVY, ((ColorDrawable) calendar.getBackground()).getColor());

        Object dated = gadget("{\"type\": [\"clock\", \"analog\"], \"include\": \"date\", \"location\": \"Center-Left\"}").getView();
        // The date clock lays out today's full-style date in its private mLayoutDate.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(now), ((Layout) field(dated, "mLayoutDate")).getText().toString());

        Object logo = gadget("{\"type\": [\"clock\", \"analog\"], \"include\": \"logo\", \"location\": \"Center\"}").getView();
        assertNotNull(field(logo, "mDrawableLogo"));

        TextClock digital = (TextClock) gadget("{\"type\": [\"clock\", \"digital\"], \"color\": \"teal\", \"location\": \"Center-Right\"}").getView();
        assertEquals(Palette.TEAL, ((ColorDrawable) digital.getBackground()).getColor());

        // Each sits at its anchor of the portrait screen, scaled from the 1080 x 1920 layout.
        assertEquals(4, Global.getScreen().getChildCount());
        FrameLayout.LayoutParams right = (FrameLayout.LayoutParams) digital.getLayoutParams();
        // A 200-wide square at Center-Right starts at (1080 - 200) / 1080 of the screen width,
        // which is 880 on a 1080-pixel screen; the delta of 1 allows for rounding.
        assertEquals(Math.round((1080 - 200) / 1080f * Global.getScreen().getWidth()), right.leftMargin, 1);
        // Top-Left starts at the left edge.
        assertEquals(0, ((FrameLayout.LayoutParams) calendar.getLayoutParams()).leftMargin);

        // Without its logo file the clock draws no logo.
        FileUtils.forceDelete(new File(content, Global.WIDGET_LOGO));
        // This one is not added with addZone, and the test passes if drawing it onto a 100 x 100
        // bitmap completes without an exception.
        View noLogo = new Gadget.GadgetItem(new JSONObject("{\"type\": [\"clock\", \"analog\"], \"include\": \"logo\", \"location\": \"Center\"}")).getView();
        noLogo.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theLineByLineScrollShowsAnEmptyFileAsNoText() throws Exception {
        // Sets the build's device name before setup; under this setting the assertion below
        // expects the static scroll view.
        ShadowBuild.setDevice("berlin_bg2_nand");
        FileUtils.writeStringToFile(new File(RobolectricDevice.downloads(), "FenveTec/Content/" + Global.WIDGET_SCROLL), "", "UTF-8");
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);

        TextView scroll = (TextView) gadget("{\"type\": [\"text\", \"scroll\"], \"color\": \"blue\", \"TextColor\": \"white\","
                + " \"font\": \"DroidSans\", \"style\": \"Bold\", \"fontSize\": 40, \"speed\": 4, \"location\": \"Bottom\"}").getView();
        // The second round runs any task queued by the first before the text is read.
        RobolectricDevice.finishAsyncTasks();
        RobolectricDevice.finishAsyncTasks();

        assertTrue(scroll instanceof GadgetScroll.ViewScrollStatic);
        assertEquals("", scroll.getText().toString());
    }

    @Test
    public void scrollReadsItsUpdateFolderOrItsAssetsWithTagsAndFeedTitles() throws Exception {
        // Serves the example web folder, so the feed URL in the scroll file can be fetched.
        HttpStandIn standIn = HttpStandIn.proxy(new File("src/example/web"));
        File content = new File(RobolectricDevice.downloads(), "FenveTec/Content");
        // Three lines: two with date and time tags, and one feed URL.
        FileUtils.writeStringToFile(new File(content, Global.WIDGET_SCROLL),
                "Now <short time> on <short date>\nToday is <long date>\nhttp://feeds.example/news.xml\n", "UTF-8");
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);
        RobolectricDevice.ethernet();
        String json = "{\"type\": [\"text\", \"scroll\"], \"color\": \"blue\", \"TextColor\": \"white\", \"font\": \"DroidSerif\","
                + " \"style\": \"Italic\", \"fontSize\": 40, \"speed\": 4, \"location\": \"Bottom\"}";

        TextView lan = (TextView) gadget(json).getView();
        assertTrue(RobolectricDevice.idleUntil(() -> lan.getText().length() > 0, 20000));
        String text = lan.getText().toString();
        // Tags are replaced by the current time and by short and full dates, and lines are joined
        // by runs of spaces. The feed adds its title, then each item title. The time pattern
        // accepts both 24-hour and AM/PM clocks.
        assertTrue(text, text.matches("Now \\d{1,2}:\\d\\d( [AP]M)? on "
                + android.text.format.DateFormat.getDateFormat(Global.getContext()).format(new Date()) + " +Today is "
                + DateFormat.getDateInstance(DateFormat.FULL).format(new Date())
                + " +Example News +Lobby opens at 8 am +Parking lot B is closed today +"));

        // With no update method the scroll text comes from the app's assets, where every tag is
        // replaced, so no < is left.
        Global.setUpdateMethod(Global.UPDATE_METHOD_NONE);
        TextView assets = (TextView) gadget(json).getView();
        assertTrue(RobolectricDevice.idleUntil(() -> assets.getText().length() > 0, 20000));
        assertTrue(assets.getText().toString().startsWith("Welcome to DisplayIt!Xpress "));
        assertFalse(assets.getText().toString().contains("<"));
        standIn.stop();
    }
}
