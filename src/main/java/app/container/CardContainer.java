/*
 * Card kind of ContainerInfo holding holder names, card number and expiry and issue times.
 * Ordering and equality both come from compareCards. toString formats all three times as UTC
 * seconds. truncateToDay yields a copy with only the main timestamp cut to the day start.
 */
package app.container;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CardContainer extends ContainerInfo {
    private String firstName, surname, cardNumber;
    private long expiry, issue;

    public CardContainer(String firstName, String sureName, String cardNumber, long timestamp, long expiry, long issue) {
        super(ContainerType.CONTAINER_CARD, timestamp);
        this.firstName = firstName;
        this.surname = sureName;
        this.cardNumber = cardNumber;
        this.issue = issue;
        this.expiry = expiry;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getIssue() {
        return issue;
    }

    /**
     * Compares timestamp, card number, first name, surname, expiry, then issue, stopping at the
     * first difference. Mixed kinds compare by ContainerType declaration order, so cards sort
     * before vehicles.
     */
    public int compareCards(ContainerInfo o) {
        int ret = 0;
        if (o.getType() == super.type) {
            CardContainer info = (CardContainer)o;
            ret = (ret != 0) ? ret : Long.compare(timestamp, info.timestamp);
            ret = (ret != 0) ? ret : cardNumber.compareTo(info.cardNumber);
            ret = (ret != 0) ? ret : firstName.compareTo(info.firstName);
            ret = (ret != 0) ? ret : surname.compareTo(info.surname);
            ret = (ret != 0) ? ret : Long.compare(expiry, info.expiry);
            ret = (ret != 0) ? ret : Long.compare(issue, info.issue);
        } else {
            ret = type.compareTo(o.getType());
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // Two cards are equal exactly when every compared field matches, including the timestamp.
        if ((o != null) && (o instanceof CardContainer))
            return (compareCards((CardContainer)o) == 0);
        else
            return false;
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("TYPE       = CARD \n");
        // Times are seconds since the epoch, scaled by 1000 for Date and printed in UTC.
        sb.append("DATE       = " + df.format(new Date(timestamp*1000L)) + "\n");
        sb.append("CARD NO    = " + cardNumber + "\n");
        sb.append("FIRST NAME = " + firstName + "\n");
        sb.append("SURE NAME  = " + surname + "\n");
        sb.append("EXPIRY DATE= " + df.format(new Date(expiry*1000L)) + "\n");
        sb.append("ISSUE DATE  = " + df.format(new Date(issue*1000L)) + "\n");
        return sb.toString();
    }

    @Override
    public ContainerInfo truncateToDay(boolean dayTime) {
        long time = timestamp;
        // For example, 90061 seconds leaves 90061 % 86400 = 3661, giving 86400, midnight UTC. With
        // dayTime false the copy keeps the same timestamp.
        if (dayTime)
            time -= (time % (24*3600));
        return new CardContainer(firstName, surname, cardNumber, time,expiry,issue);
    }

    @Override
    public int compareTo(Object o) {
        // The argument is cast to ContainerInfo, so a non-container throws ClassCastException.
        return compareCards((ContainerInfo)o);
    }
}
