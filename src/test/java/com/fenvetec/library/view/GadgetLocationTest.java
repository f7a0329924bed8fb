/*
 * Checks where Gadget.Map.setLocation places each anchor in the 1920 x 1080 layout, read back as
 * width, height, left and top. Corner and centre anchors get a 200 square, while Top and Bottom
 * get an 80-high bar with width -1. The mdpi qualifier makes one dp one pixel.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Gadget.Map.setLocation: each anchor's size and place in the 1920 x 1080 layout.
 */
@RunWith(RobolectricTestRunner.class)
public class GadgetLocationTest {

    private static double[] located(Gadget.Map map, String location) {
        map.setLocation(location);
        return new double[]{map.getAbsoluteWidth(), map.getAbsoluteHeight(), map.getAbsoluteLeft(), map.getAbsoluteTop()};
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void eachAnchorPlacesItsSquareOrBarOnAWideScreen() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        Gadget.Map map = new Gadget.Map();

        assertArrayEquals(new double[]{200, 200, 0, 0}, located(map, "Top-Left"), 0);
        // Centred squares sit at (1920 - 200) / 2 = 860 across and (1080 - 200) / 2 = 440 down,
        // and right or bottom ones sit at 1920 - 200 = 1720 and 1080 - 200 = 880.
        assertArrayEquals(new double[]{200, 200, 860, 0}, located(map, "Top-Center"), 0);
        assertArrayEquals(new double[]{200, 200, 1720, 0}, located(map, "Top-Right"), 0);
        assertArrayEquals(new double[]{200, 200, 0, 440}, located(map, "Center-Left"), 0);
        assertArrayEquals(new double[]{200, 200, 860, 440}, located(map, "Center"), 0);
        assertArrayEquals(new double[]{200, 200, 1720, 440}, located(map, "Center-Right"), 0);
        assertArrayEquals(new double[]{200, 200, 0, 880}, located(map, "Bottom-Left"), 0);
        assertArrayEquals(new double[]{200, 200, 860, 880}, located(map, "Bottom-Center"), 0);
        assertArrayEquals(new double[]{200, 200, 1720, 880}, located(map, "Bottom-Right"), 0);
        assertArrayEquals(new double[]{-1, 80, 0, 0}, located(map, "Top"), 0);
        // A bar is 80 high, so Bottom puts its top at 1080 - 80 = 1000.
        assertArrayEquals(new double[]{-1, 80, 0, 1000}, located(map, "Bottom"), 0);
        // An unknown anchor leaves the last place as it was.
        assertArrayEquals(new double[]{-1, 80, 0, 1000}, located(map, "Middle"), 0);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void aSquareWidensOnAScreenTallerThanTheLayout() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);

        // 768 / 1024 against 1080 / 1920: the width grows by 4 / 3.
        assertArrayEquals(new double[]{267, 200, 1653, 0}, located(new Gadget.Map(), "Top-Right"), 0);
        // A bar keeps its 80 height on this screen as well.
        assertEquals(80, located(new Gadget.Map(), "Bottom")[1], 0);
    }
}
