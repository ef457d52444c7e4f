/*
 * Holds one interaction's texts, severity, occurrence and evidence level, with -1 marking unset
 * numbers; the traffic light level is derived from severity and occurrence through ContentBundle.
 */
package trc.common.database;

import trc.common.utility.StringTable;

public class InteractionDetail
	{
	public String drugText = null;
	
	public String productText = null;
	
	public String brandText = null;
	
	private String interactionText = null;
	
	public int severity = -1;
	
	public int occurrence = -1;
	
	public char levelOfEvidence;
	
	public int trafficLightLevel = -1;
	
	public int interactionID = -1;
	
	/**
	 * Must be called after severity and occurrence are set, because the level is not recomputed
	 * when they change.
	 */
	public void calculateTrafficLevel()
		{
		trafficLightLevel = ContentBundle.calculate_traffic_light_level(severity, occurrence);
		}
	
	/**
	 * The text is converted from HTML and stored as plain text.
	 */
	public void setInteractionText(String text)
		{
		interactionText = StringTable.htmlToPlainText(text);
		}
	
	public String getInteractionText()
		{
		return interactionText;
		}
	
	}
