/*
 * Represents an article menu entry, identified by an integer id parsed from its string form. Two
 * articles are equal only when the inherited check passes and their ids match. When the screen
 * stack is saved and restored, the id is written out as decimal text and read back the same way.
 */
package trc.common.xmlmenusystem;

//========================================================================================================================================
// Article.java Methods
//========================================================================================================================================
public class Article extends Composite {

	//Variables
	public static final int ARTICLE_COMPONENT_TYPE = 5;
	public int identifier = -1;
	
	//Other Variables
	public boolean fromSearch;
	
	
	//Methods
	public Article() {
		super();
		componentType = ARTICLE_COMPONENT_TYPE;
		fromSearch = false;
	}
	
	
	public Article(String newCaption, String newIdentifier) {
		super();
		caption = newCaption;
		// Integer.parseInt throws NumberFormatException if the id text is not a decimal integer,
		// so construction fails on such input.
		identifier = Integer.parseInt(newIdentifier);
		componentType = ARTICLE_COMPONENT_TYPE;
		fromSearch = false;
	}
	
	
	public boolean isEqualTo(Component otherComponent) {
		
		boolean result = super.isEqualTo(otherComponent);
		
		if (result == true && otherComponent != null) {
			// This cast assumes that passing super.isEqualTo means the other component is an
			// Article.
			Article otherArticle = (Article)otherComponent;
			if (identifier == otherArticle.identifier)
				result = true;
			else
				result = false;
		} else
			result = false;
		
		return result;
		
	}
	
	
	public String toString() {
		return "Article (" + identifier + ") - " + caption;
	}
	
	
	/**
	 * The descriptor is just the id, so 42 becomes "42" and initializeWithDescriptorElement turns
	 * it back into 42.
	 */
	public String generateDescriptorElement() {
		return Integer.toString(identifier);
	}
	
	
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElement) {
		identifier = Integer.parseInt(descriptorElement);
	}
	
}
