/*
 * Counts new, updated, failed and total items for one item type and formats them as a text report.
 * The counters are public and are changed by callers. nbTotal is kept separately and is not
 * derived from the other three.
 */
package com.lannofen.common.tool.statReporter;

public class StatReporter {
	
	public int nbNew = 0;
	public int nbUpdated = 0;
	public int nbError = 0;
	public int nbTotal = 0;
	public String itemTypeStr = null;
	/**
	 * Default printed on the language line of both reports.
	 */
	public String language = "français";
	
	public StatReporter(final String itemTypeStr) {
		this.itemTypeStr = itemTypeStr;
	}
	
	public int getNbNew() {
		return nbNew;
	}
	
	public void setNbNew(final int nbNew) {
		this.nbNew = nbNew;
	}
	
	public void incrementNbNew() {
		this.nbNew++;
	}
	
	public void addXNbNewToNbNew(final int nbNewToAdd) {
		this.nbNew += nbNewToAdd;
	}
	
	public int getNbUpdated() {
		return nbUpdated;
	}
	
	public void setNbUpdated(final int nbUpdated) {
		this.nbUpdated = nbUpdated;
	}
	
	public void incrementNbUpdated() {
		this.nbUpdated++;
	}
	
	public void addXNbUpdatedToNbUpdated(final int nbUpdatedToAdd) {
		this.nbUpdated += nbUpdatedToAdd;
	}
	
	public int getNbError() {
		return nbError;
	}
	
	public void setNbError(final int nbError) {
		this.nbError = nbError;
	}
	
	public void incrementNbError() {
		this.nbError++;
	}
	
	public void addXNbErrorToNbError(final int nbErrorToAdd) {
		this.nbError += nbErrorToAdd;
	}
	
	public int getNbTotal() {
		return nbTotal;
	}
	
	public void setNbTotal(final int nbTotal) {
		this.nbTotal = nbTotal;
	}
	
	public void incrementNbTotal() {
		this.nbTotal++;
	}
	
	public void addXNbTotalToNbTotal(final int nbTotalToAdd) {
		this.nbTotal += nbTotalToAdd;
	}
	
	public String getItemTypeStr() {
		return itemTypeStr;
	}
	
	public void setItemTypeStr(final String itemTypeStr) {
		this.itemTypeStr = itemTypeStr;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(final String language) {
		this.language = language;
	}
	
	
	/** retourne le rapport des compteurs */
	public String getReport() {
		StringBuffer ret = new StringBuffer();
		// itemTypeStr is put into every label: with "Product" and nbNew 2 the line reads
		// "nbNewProduct= 2". A null type prints as "null".
		ret.append("=== "+itemTypeStr+" UPDATER ===\n");
		ret.append("language= "+language+"\n");
		ret.append("nbNew"+itemTypeStr+"= "+nbNew+"\n");
		ret.append("nbUpdated"+itemTypeStr+"= "+nbUpdated+"\n");
		// This report leaves out nbTotal, always prints language, and puts a blank line before the
		// separator.
		ret.append("nbError"+itemTypeStr+"= "+nbError+"\n\n");
		ret.append("-------------------\n\n");
		return ret.toString();
	}
	
/**
 * Adds nbTotal and makes the language line optional. Unlike getReport, no blank line comes before
 * the separator.
 */
public String getGeneralReport(boolean printLanguage) {
	StringBuffer ret = new StringBuffer();
	ret.append("=== "+itemTypeStr+" UPDATER ===\n");
	if(printLanguage) {
		ret.append("language= "+language+"\n");
	}
	ret.append("nbNew"+itemTypeStr+"= "+nbNew+"\n");
	ret.append("nbUpdated"+itemTypeStr+"= "+nbUpdated+"\n");
	ret.append("nbError"+itemTypeStr+"= "+nbError+"\n");
	ret.append("nbTotal"+itemTypeStr+"= "+nbTotal+"\n");
	ret.append("-------------------\n\n");
	return ret.toString();
}

}
