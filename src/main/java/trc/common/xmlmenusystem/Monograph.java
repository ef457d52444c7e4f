/*
 * Holds a link to one product or brand monograph as a database table plus primary key, with a
 * product name that can be split at " by " into brand and manufacturer. The constructors differ in
 * what they fill: only the name/key/flag form sets a caption, and it also picks the table. The
 * descriptor is the fixed text "Monograph", and restoring from one changes nothing.
 */
package trc.common.xmlmenusystem;

import trc.common.database.ContentBundle;
import trc.common.database.NatDatDB;
import trc.common.utility.StringTable;

/**
 * The Monograph class.
 * 
 * Monographs are used to link into Product / Brand Monographs.
 */
public class Monograph extends Composite
{
    public static final int MONOGRAPH_COMPONENT_TYPE = 60;
    public NatDatDB.Tables table;
    public String productName;
    public int primaryKey;

    /**
     * Initialization.
     */
    public Monograph()
    {
        componentType = MONOGRAPH_COMPONENT_TYPE;
        productName = null;
        primaryKey = -1;
    }

    /**
     * Initialize for a generated monograph.
     */
    public Monograph(int productNDINumber)
    {
        primaryKey = productNDINumber;
        table = NatDatDB.Tables.TABLE_PRODUCT;
        componentType = MONOGRAPH_COMPONENT_TYPE;
        productName = ContentBundle.get_product_name(productNDINumber);
    }

    /**
     * Initialize for a product or brand monograph.
     */
    public Monograph(String name, int primaryKeyIn, boolean isBrand)
    {
        componentType = MONOGRAPH_COMPONENT_TYPE;
        productName = name;
        primaryKey = primaryKeyIn;
        if (isBrand) {
            table = NatDatDB.Tables.TABLE_BRAND;
            caption = StringTable.stringForKey("CommercialProductInformation");
        } else {
            caption = StringTable.stringForKey("Monograph");
            table = NatDatDB.Tables.TABLE_PRODUCT;
        }
    }

    /**
     * Get the brand name.
     */
    public String getBrandName()
    {
        // productName must be non-null here. Example: "X by Y" gives "X", and a name with no
        // separator is returned whole. "A by B by C" gives "A" here and "B" from
        // getManufacturerName.
        if (productName.contains(" by ")) {
            return productName.split(" by ")[0];
        } else
            return productName;
    }

    /**
     * Get the manufacturer name.
     */
    public String getManufacturerName()
    {
        if (productName.contains(" by ")) {
            return productName.split(" by ")[1];
        } else
            return "";
    }

    /**
     * Pretty print
     */
    public String toString()
    {
        // A null table, as left by the no-argument constructor, falls through to the product
        // label.
        if (table == NatDatDB.Tables.TABLE_BRAND)
            return "Brand Monograph - " + productName;
        else
            return "Product Monograph - " + productName;
    }

    public String generateDescriptorElement()
    {
        return "Monograph";
    }

    public void initializeWithDescriptorElement(Component root, String descriptorElement)
    {
    }
}
