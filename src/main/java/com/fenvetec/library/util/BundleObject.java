/*
 * Serializable pair of a bundle category and a hardware address that BundleCipher seals and
 * stores; Activation sends the category only when the hardware string equals this device's.
 */
package com.fenvetec.library.util;

import java.io.Serializable;

// CLASS
public class BundleObject implements Serializable {

    /**
     * A fixed serialVersionUID keeps files written earlier readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 0L;

    // FIELDS
    private String bundleCategory;
    private String bundleHardware;

    // CONSTRUCTOR
    public BundleObject(String bundleCategory, String bundleHardware) {
        this.bundleCategory = bundleCategory;
        this.bundleHardware = bundleHardware;
    }

    // GET
    public String getBundleCategory() {
        return bundleCategory;
    }
    public String getBundleHardware() {
        return bundleHardware;
    }

    // SET
    public void setBundleCategory(String bundleCategory) {
        this.bundleCategory = bundleCategory;
    }
    public void setBundleHardware(String bundleHardware) {
        this.bundleHardware = bundleHardware;
    }

    // TO STRING
    @Override
    public String toString() {
        return "BundleObject(bundleCategory=" + getBundleCategory() + ", bundleHardware=" + getBundleHardware() + ")";
    }
}
