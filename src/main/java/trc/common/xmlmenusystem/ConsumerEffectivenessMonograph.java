package trc.common.xmlmenusystem;

import trc.common.database.MonographResultDetails;

//-----------------------------------------------------------------------------------------------
public class ConsumerEffectivenessMonograph extends Component {
	public static final int CONSUMER_EFFECTIVENESS_MONOGRAPH_TYPE = 1925;
	
	/**
	 * A monograph instance is held directly, and nothing of it is written to the descriptor.
	 */
	public MonographResultDetails productMonograph;

	//---------------------------------------------------------------------------------------------
	public ConsumerEffectivenessMonograph(MonographResultDetails productMonograph, String caption) {
		this.componentType = CONSUMER_EFFECTIVENESS_MONOGRAPH_TYPE;
		this.productMonograph = productMonograph;
		this.caption = caption;
	}

	//---------------------------------------------------------------------------------------------
	public String toString() {
		return "ConsumerEffectivenessMonograph";
	}

	//---------------------------------------------------------------------------------------------
	// when saving to a menu descriptor file or a favorites file, this function gets the string
	// representation of the component in that file
	@Override
	public String generateDescriptorElement() {
		// Every instance writes the same constant string, so a descriptor cannot tell two
		// monographs apart.
		return "ConsumerEffectivenessMonograph";
	}

	//---------------------------------------------------------------------------------------------
	// function to initialize a new instance of a component from the string in a description file
	@Override
	public void initializeWithDescriptorElement(Component parent, String stringFields) {
		//Leaving blank.
	}

	//--------------------------------------------------------------------------------------------


}

//-----------------------------------------------------------------------------------------------
