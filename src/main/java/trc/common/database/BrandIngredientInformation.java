package trc.common.database;

/**
 * One piece of ingredient information for a product. For safety text, an unmatched leading bold
 * tag is removed.
 */
public class BrandIngredientInformation {
	public int productID;
	public String name;
	public String value;
	public Type type;
	
	public BrandIngredientInformation (int pid, String ingredientName, String ingredientInformation, Type dataType) {
		productID = pid;
		name = ingredientName;
		value = ingredientInformation;
		type = dataType;
		
		/*
		 * If it's safety data, let's make sure it doesn't start with <b>
		 * and end with something that isn't </b>.
		 * In other words, if it starts with bold then we need to be sure
		 * that it is terminated with bold, else we end up with everything
		 * afterwards becoming bold.
		 */
		if(type == Type.SAFETY)
		{
			// Assumes a safety value of at least three characters. A shorter value throws
			// StringIndexOutOfBoundsException, and a null value throws NullPointerException.
			String leadingChars = value.substring(0,  3);

			/*
			 * Check whether the first three characters are the bold begin tag.
			 */
			if(leadingChars.equals("<b>"))
			{
				int bold_end_in_text = value.indexOf("</b>", 3);
				int new_bold_start_in_text = value.indexOf("<b>", 3);
				
				// If there's no bold end in the text, remove the beginning.
				// Also, if there's another beginning before the end is found,
				// remove ours.
				if(bold_end_in_text == -1 || (new_bold_start_in_text != -1 && new_bold_start_in_text < bold_end_in_text))
				{
					value = value.substring(3);
				}
			}
		}
	}

	public enum Type {
		EFFECTIVENESS,
		SAFETY,
		ADVERSE_REACTIONS,
	}
}
