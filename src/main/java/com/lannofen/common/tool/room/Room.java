/*
 * Describes one room by its id, its type and its counts of adults, children and cots. Only the
 * type can change after construction, through setType. The counts are stored as given, with no
 * range check.
 */
package com.lannofen.common.tool.room;

/** A room, asked or offered: its id, its type and who sleeps in it. */
public class Room {

   private final String id;
   private String type;
   private final int adultsCount;
   private final int childrenCount;
   private final int cotsCount;

   public Room(String id, String type, int adultsCount, int childrenCount, int cotsCount) {
      this.id = id;
      this.type = type;
      this.adultsCount = adultsCount;
      this.childrenCount = childrenCount;
      this.cotsCount = cotsCount;
   }

   public String getId() { return id; }

   public String getType() { return type; }

   public void setType(String type) { this.type = type; }

   public int getAdultsCount() { return adultsCount; }

   public int getChildrenCount() { return childrenCount; }

   public int getCotsCount() { return cotsCount; }
}
