package trc.common.xmlmenusystem;

//-----------------------------------------------------------------------------------------------
public class InteractionSearch extends Composite {
	public static final int INTERACTION_SEARCH_COMPONENT_TYPE = 30;
	
	public boolean isNutrientDepletion;
	
	//---------------------------------------------------------------------------------------------
	public InteractionSearch(String componentCaption, boolean isDepletionComponent) {
		super();
		
		this.caption = componentCaption;
		this.componentType = INTERACTION_SEARCH_COMPONENT_TYPE;
		this.isNutrientDepletion = isDepletionComponent;
	}

	//---------------------------------------------------------------------------------------------
	public String toString() {
		if (isNutrientDepletion) {
			return "Nutrient Depletion Checker";
		}
		else {
			return "Interaction Checker";
		}
	}
	
	//------------------------------------------------------------------------------------------------

	  // returns a boolean indicating whether or not this component is equivalent in its representation
	  // on screen or purpose to another component it was compared to
	  public boolean isEqualTo(Component component) {
		    if(component != null) {
		      if(super.isEqualTo(component)) {
		      	if(caption != null)
		      	{
		        // The cast assumes that super.isEqualTo only succeeds for another
		        // InteractionSearch.
		        InteractionSearch interactionSearch = (InteractionSearch)component;
		        
		        // The checker and the depletion variant count as equal only when their captions
		        // match; a null caption never matches.
		        return interactionSearch.caption.equals(caption);
		      	}
		      }
		    }

		    return false;
		  }


	// when saving to a menu descriptor file or a favorites file, this function gets the string
	// representation of the component in that file
	@Override
	public String generateDescriptorElement() {
		if (isNutrientDepletion) {
			return "NutrientDepletion";
		}
		else {
			return "Interaction";
		}
	}

	//---------------------------------------------------------------------------------------------
	// function to initialize a new instance of a component from the string in a description file
	@Override
	public void initializeWithDescriptorElement(Component parent,String stringFields) {
		// Any string other than exactly "NutrientDepletion" gives the interaction checker; the
		// caption is not restored.
		if (stringFields.equals("NutrientDepletion") ) {
			isNutrientDepletion = true;
		}
		else {
			isNutrientDepletion = false;
		}
	}
}

//-----------------------------------------------------------------------------------------------
