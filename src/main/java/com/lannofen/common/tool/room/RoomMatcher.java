/*
 * Pairs each asked room with at most one returned room, mapping the asked room id to the matched
 * returned id, or to null. It works on copies of both lists in three passes. First, asked rooms
 * whose type-and-occupancy key has no returned equivalent are demoted to the "all" type. Next, the
 * asked rooms are stably sorted so typed ones come first. Last, each asked room claims the first
 * compatible returned room, which is removed so it cannot be matched twice. Typed rooms match by
 * full key, while "all" rooms match on adult, child and cot counts alone, whatever the returned
 * type.
 */
package com.lannofen.common.tool.room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomMatcher {

   //=========================================================
   // PRIVATE STATIC ATTRIBUTES
   //=========================================================

   private static final String ROOM_KEY_SEPARATOR = "_";
   private static final String ROOM_TYPE_ALL = "all";

   //=========================================================
   // PUBLIC STATIC METHODS
   //=========================================================

   //---------------------------------------------------------
   public static Map<String, String> matchesRooms(List<Room> askedRoomsList, List<Room> returnedRoomsList)
   {
      // HashMap, so the result has no order, and a repeated asked id keeps only its last pairing.
      Map<String, String> matchedRoomsMap = new HashMap<>();

      // duplicates the 2 room lists, and the asked rooms whose type may be reassigned below
      List<Room> askedRoomsDupList = new ArrayList<>();
      for(Room askedRoom : askedRoomsList) {
         // New Room objects are built so the type reassignment below leaves the caller's rooms
         // unchanged.
         askedRoomsDupList.add(new Room(askedRoom.getId(), askedRoom.getType(), askedRoom.getAdultsCount(), askedRoom.getChildrenCount(), askedRoom.getCotsCount()));
      }
      // Shallow copy, so removing claimed rooms later does not shrink the caller's list.
      List<Room> returnedRoomsDupList = new ArrayList<>(returnedRoomsList);

      // reassigns non existing asked room types to "all" room type
      for(Room askedRoomLoop : askedRoomsDupList) {
         if(askedRoomLoop.getType().equalsIgnoreCase(ROOM_TYPE_ALL)) continue;
         String askedRoomKey = getRoomKey(askedRoomLoop);

         // Demotion is decided against the full returned list, before any room is claimed; with an
         // empty returned list every asked room becomes "all" and maps to null.
         boolean roomFound = false;
         for(Room returnedRoomLoop : returnedRoomsDupList) {
            String returnedRoomKey = getRoomKey(returnedRoomLoop);
            if(askedRoomKey.equals(returnedRoomKey)) {
               roomFound = true; break;
            }
         }
         if( !roomFound) {
            askedRoomLoop.setType(ROOM_TYPE_ALL);
         }
      }

      // sorts the room list to consider all rooms at the end
      Collections.sort(askedRoomsDupList, ROOM_COMPARATOR_BY_TYPES);

      // searches for matches in the returned room list
      Room foundMatchingRoom = null;
      // Typed rooms were sorted ahead, so they claim exact matches before "all" rooms can take
      // those returned rooms by counts alone.
      for(Room askedRoomLoop : askedRoomsDupList) {
         foundMatchingRoom = null;
         if(askedRoomLoop.getType().equalsIgnoreCase(ROOM_TYPE_ALL)) {
            for(Room returnedRoomLoop : returnedRoomsDupList) {
               if( (returnedRoomLoop.getAdultsCount() == askedRoomLoop.getAdultsCount()) && (returnedRoomLoop.getChildrenCount() == askedRoomLoop.getChildrenCount()) && (returnedRoomLoop.getCotsCount() == askedRoomLoop.getCotsCount())) {
                  foundMatchingRoom = returnedRoomLoop; break;
               }
            }
         } else {
            String askedRoomKey = getRoomKey(askedRoomLoop);
            for(Room returnedRoomLoop : returnedRoomsDupList) {
               String returnedRoomKey = getRoomKey(returnedRoomLoop);
               if(askedRoomKey.equals(returnedRoomKey)) {
                  foundMatchingRoom = returnedRoomLoop; break;
               }
            }
         }
         // Example: asked rooms A and B both keyed double_2_0_0 and one such returned room R give
         // A mapped to R, then R is removed and B maps to null, since B was not demoted.
         if(foundMatchingRoom != null) {
            matchedRoomsMap.put(askedRoomLoop.getId(), foundMatchingRoom.getId());
            returnedRoomsDupList.remove(foundMatchingRoom);
         } else {
            matchedRoomsMap.put(askedRoomLoop.getId(), null);
         }
      }

      return matchedRoomsMap;
   }

   //---------------------------------------------------------
   public static String getRoomKey(Room room){
      // Type is lower-cased so keys compare case-insensitively, e.g. type "Double" with 2 adults,
      // 1 child and 0 cots gives "double_2_1_0".
      return room.getType().toLowerCase() + ROOM_KEY_SEPARATOR + room.getAdultsCount() + ROOM_KEY_SEPARATOR + room.getChildrenCount() + ROOM_KEY_SEPARATOR + room.getCotsCount();
   }

   //=========================================================
   // INNER CLASSES
   //=========================================================

   /** Compares 2 rooms for sort considering all type at the end. */
   private static final Comparator<Room> ROOM_COMPARATOR_BY_TYPES = new Comparator<Room>()
   {
      // implements java.util.Comparator<Room> interface

      //------------------------------------------------------
      // @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
      @Override
      public int compare(Room r1, Room r2)
      {
         // Orders only by whether the type is "all", ignoring case, so "all" rooms sort after
         // every other type.
         boolean isR1TypeAll = r1.getType().equalsIgnoreCase(ROOM_TYPE_ALL);
         boolean isR2TypeAll = r2.getType().equalsIgnoreCase(ROOM_TYPE_ALL);
         if(isR1TypeAll) {
            if(isR2TypeAll) {
               return 0;
            }
            return 1;
         }
         if(isR2TypeAll) {
            return -1;
         }
         // Two typed rooms compare equal, and Collections.sort is stable, so typed rooms keep
         // their input order, as do "all" rooms among themselves.
         return 0;
      }

   };

}
