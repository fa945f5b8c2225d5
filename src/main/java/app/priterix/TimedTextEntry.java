/*
 * Orders text entries by timestamp and, for equal times, by text in descending order.
 */
package app.priterix;

import calendar.LocalizedCalendar;

class TimedTextEntry implements Comparable
{
  LocalizedCalendar timestamp;
  String text = "";
  public TimedTextEntry(LocalizedCalendar date,String text)
  { this.timestamp = date;
    this.text = text;
  }

  /**
   * @param obj Object
   * @return int
   */
  @Override
  public int compareTo(Object obj)
  {
    int retVal= 0;

    retVal = this.timestamp.compareTo(((TimedTextEntry)obj).timestamp);
    if (retVal == 0)
    { //Bei gleicher Zeit entscheidet der Text (absteigend)
      String str = ((TimedTextEntry)obj).timestamp.toString() + ((TimedTextEntry)obj).text;
      // The operands are swapped, so texts sort descending: with equal times, B sorts before A.
      retVal = str.compareTo(this.timestamp.toString() + this.text);
    }

    return retVal;
  }

}
