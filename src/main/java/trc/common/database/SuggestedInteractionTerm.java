package trc.common.database;

public class SuggestedInteractionTerm {

	/** Type is drug/nd-linked brand */
	public static final int TERM_TYPE_DRUG = 0;
	/** Type is a nd product */
	public static final int TERM_TYPE_NATURAL_INGREDIENT = 1;
	/** Type is a nd brand */
	public static final int TERM_TYPE_NATURAL_BRAND = 2;
	
	/** The term string */
	public String term;
	/** The pid for the natural ingredient or natural brand. */
	public int pid;
	/** The type of term */
	public int termType;
	
	/**
	 * Build a suggested interaction object.
	 */
	public SuggestedInteractionTerm(String term, int pid, int termType) {
		this.term = term;
		this.pid = pid;
		this.termType = termType;
	}
	
	public String termTypeString() {
		switch (termType) {
			case TERM_TYPE_DRUG: {
				// Drugs and unknown types both produce an empty string, so only ingredient and
				// brand terms get a letter.
				return "";
			}
			case TERM_TYPE_NATURAL_INGREDIENT: {
				return "P";
			}
			case TERM_TYPE_NATURAL_BRAND: {
				return "B";
			}
			default: {
				return "";
			}
		}
	}
	
}
