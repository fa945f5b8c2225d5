/*
 * Names integer event codes as constants whose suffix equals their value: one consecutive run from
 * 0 through 29 and a second run from 100 through 104.
 */
package app.priterix;

//Ereigniscodes

public class EventTypeCodes
{

  
  /**
   * Each constant is a compile-time int, so its value is copied into every class that uses it.
   */
  public static final int EVENT_0 = 0;
  public static final int EVENT_1 = 1;
  public static final int EVENT_2 = 2;
  public static final int EVENT_3 = 3;
  public static final int EVENT_4 = 4;
  public static final int EVENT_5 = 5;
  public static final int EVENT_6 = 6;
  public static final int EVENT_7 = 7;
  public static final int EVENT_8 = 8;
  public static final int EVENT_9 = 9;
  public static final int EVENT_10 = 10;
  public static final int EVENT_11 = 11;
  public static final int EVENT_12 = 12;
  public static final int EVENT_13 = 13;
  public static final int EVENT_14 = 14;
  public static final int EVENT_15 = 15;
  public static final int EVENT_16 = 16;
  public static final int EVENT_17 = 17;
  public static final int EVENT_18 = 18;
  public static final int EVENT_19 = 19;
  public static final int EVENT_20 = 20;
  public static final int EVENT_21 = 21;
  public static final int EVENT_22 = 22;
  public static final int EVENT_23 = 23;
  public static final int EVENT_24 = 24;
  public static final int EVENT_25 = 25;
  public static final int EVENT_26 = 26;
  public static final int EVENT_27 = 27;
  public static final int EVENT_28 = 28;
  public static final int EVENT_29 = 29;  
  /**
   * The values jump from 29 to 100, so no constant here matches a code between 30 and 99.
   */
  public static final int EVENT_100 = 100;
  public static final int EVENT_101 = 101;
  public static final int EVENT_102 = 102;
  public static final int EVENT_103 = 103;
  public static final int EVENT_104 = 104;

}
