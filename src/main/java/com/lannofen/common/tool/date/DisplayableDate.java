/*
 * Wraps a date so that toString prints it as dd/MM/yyyy and toMysqlString as yyyy-MM-dd, both
 * through DateConvertor.
 */
package com.lannofen.common.tool.date;

import java.util.Date;

public class DisplayableDate extends Date {
    static final long serialVersionUID =1L;
    private Date dateToDisplay ;
    
    public DisplayableDate(Date dateToDisplay) {
        super(dateToDisplay != null ? dateToDisplay.getTime() : System.currentTimeMillis());
        this.dateToDisplay = dateToDisplay;
    }
    
    @Override
    public String toString() {
        // Formats the wrapped date, not this Date's own time, so a null wrapped date prints the
        // current day.
        return DateConvertor.convertToString(DateConvertor.FORMAT_DD_MM_YYYY_WITH_SLASHES, this.dateToDisplay);
    }
    
    public String toMysqlString() {
        return DateConvertor.convertToString(DateConvertor.FORMAT_YYYY_MM_DD_FOR_SQL, this.dateToDisplay);
    }
}
