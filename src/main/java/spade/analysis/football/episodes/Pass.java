package spade.analysis.football.episodes;

import spade.time.TimeMoment;
import spade.vis.geometry.RealPoint;

/**
 Class for representing passes in a football game.
 */
public class Pass {
    /**
     * Common static parameters of the football pitch
     */
    public static float fieldX1=-52.5f, fieldX2=52.5f, thirdFieldWidth=(fieldX2-fieldX1)/3, halfFieldWidth=(fieldX2-fieldX1)/2;
    /**
     * the direction or position on the field corresponding to the passes' statusPos0 and statusPosEnd variables
     */
    public static final byte backward=-1, forward=1, left=-10, right=10, local=0;
    /**
     * Field comments below use the pitch coordinates of fieldX1..fieldX2.
     */
    public String eventId=null; //the identifier of the original event
    public TimeMoment t0=null; //the time when the pass started
    public TimeMoment tEnd=null; //the time when the pass ended
    public int duration=0; //the duration of the pass
    public RealPoint p0=null, //the position from which the pass is performed
            pEnd=null; //the position at which the pass ended
    public float distance=0, //the distance in metres from p0 to pEnd
    advancement=0; //that distance changed to negative (retreat) if the pass is directed backward
    public int angle=0; //the angle in degrees from the vertical axis to the direction to pEnd
    public byte direction=local; //the direction of the pass: forward for a straightforward or diagonal pass, backward for a backward pass
    //not forward nor backward means that the pass was local (within the same zone)
    public byte statusPos0=local, //from the left, or from the right, or from both, or within the centre
            statusPosEnd=local; //to the left, or to the right, or simultaneously left and right, or local (either end within the centre or the one at the left and the other to the right)
    public boolean ok=false; //did not contradict the rules of the game?
    public String senderId=null, //the identifier of the player performed the pass
            receiverId=null; //the player who obtained the ball at the end of the pass
    public byte senderTeam=0, receiverTeam=0; //the teams of the sender and the receiver of the pass: negative means left, positive means right

    /**
     * Checks whether the pass is forward and sufficiently long
     */
    public boolean isLongForwardPass() {
        // 25 is in the same units as distance, metres by the field comment.
        return direction==forward && distance >= 25;
    }
    /**
     * Determines in which third of the sender's half the pass was initiated
     */
    public int getFieldThirdOfOrigin() {
        if (p0==null) return 0;
        // dx is the distance from the sender's own goal line. A negative team measures from
        // fieldX1; zero or positive measures from fieldX2. On the default pitch, a left sender at
        // x=-20 gives dx=32.5, which is at most 35, so the result is third 1.
        float dx=(senderTeam<0)?p0.x-fieldX1:fieldX2-p0.x;
        return (dx<=thirdFieldWidth)?1:(dx>=thirdFieldWidth*2)?3:2;
    }
    /**
     * Determines in which third of the sender's half the pass was finalised
     */
    public int getFieldThirdOfDestination() {
        if (pEnd==null) return 0;
        float dx=(senderTeam<0)?pEnd.x-fieldX1:fieldX2-pEnd.x;
        return (dx<=thirdFieldWidth)?1:(dx>=thirdFieldWidth*2)?3:2;
    }
    /*
    Determines whether the pass advances the ball toward the opponent's goal for a sufficient distance.
    The required distance depends on the halves of the field where the pass starts and ends.
    */
    public boolean isProgressivePass()
    {
        if (p0==null || pEnd==null) return false;
        // Example on the default pitch: a left sender passes from x=-40 (dx1=12.5) to x=0
        // (dx2=52.5). The gain of 40 stays within the own half (at most 52.5), where 30 is
        // required, so the pass is progressive.
        float dx1=(senderTeam<0)?p0.x-fieldX1:fieldX2-p0.x,
                dx2=(senderTeam<0)?pEnd.x-fieldX1:fieldX2-pEnd.x,dx=dx2-dx1;
        // If the pass does not advance the ball by at least 10 metres, return false

        if (dx<10) return false;
        if (dx1<=halfFieldWidth){ // starts in the own half
            if (dx2<=halfFieldWidth) // ends in the own half
                return dx>=30;
            return dx>=15;
        }
        else{
            if (dx2>halfFieldWidth) // both in the opponent half
                return dx>=10;
            return false;
        }
    }
    /**
     * Change the range of X coords
     */
    public static void setPitchXRange(float x1, float x2) {
        // These are static, so the new range applies to every Pass, and the derived widths must be
        // recomputed together with it.
        fieldX1=x1; fieldX2=x2;
        thirdFieldWidth=(fieldX2-fieldX1)/3;
        halfFieldWidth=(fieldX2-fieldX1)/2;
    }
}
