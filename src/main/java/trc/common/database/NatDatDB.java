package trc.common.database;

import java.util.HashMap;

/**
 * Bare bones class to provide access to NatDat.db database's
 * table names.
 */
public class NatDatDB {

	/**
	 * Table names.
	 */
	public static enum Tables {
		
		/**
		 * Each constant carries an explicit int rather than relying on ordinal(), so reordering
		 * the list does not change the value; values must stay unique or the reverse map keeps
		 * only the last one.
		 */
		TABLE_PRODUCT(0), 
		TABLE_NDINTERACTSEARCH(1),
		TABLE_LEVELOFEVIDENCE(2),
		TABLE_NDEFFECTIVERATINGS(3),
		TABLE_PRODUCTALTNAMES(4),
		TABLE_BRANDPRODUCTEXCLUDE(5),
		TABLE_BRAND(6),
		TABLE_MANUFACTURER(7),
		TABLE_NDINTERACTDRUGS(8),
		TABLE_NDDISEASES(9),
		TABLE_NDDISEASEEFFECTIVEMAP(10), 
		TABLE_NDEFFECTIVESEARCH(11),
		TABLE_INGREDIENTS(12),
		TABLE_BRANDINGREDIENTS(13),
		TABLE_BRANDEFFECTIVE(14),
		TABLE_NDNUTRIENTDEPLETIONSEARCH(15);
		
		private final int value;
		private Tables(int value) { 
			this.value = value; 
		}
		
		/**
		 * This is a reverse-lookup that converts the value into its type, so
		 * we don't need to physically index it in code. 
		 */
		private static final HashMap<Integer,Tables> intToTypeMap = new HashMap<Integer,Tables>();
		static {
			// Built once when the enum class loads; every value lookup afterwards is a single map
			// read.
			for (Tables type : Tables.values()) { intToTypeMap.put(type.value, type); }
		}

		// Converts an integer value into its enumerated type.
		public static Tables fromInt(int i) {
			Tables type = intToTypeMap.get(Integer.valueOf(i));
			// Unknown values fail loudly instead of returning null, so callers never see a null
			// table.
			if (type == null) throw new IllegalArgumentException(i + " is not a valid NatDat.Tables value.");
			return type;
		}
		
		// Converts the self's value into the enumerated integer.
		public int toInt() { return this.value; }
	}
	
	/**
	 * Must match the number of Tables constants (16, values 0 to 15) and be changed with them.
	 */
	public static final int NUM_NATDAT_TABLES = 16;
}
