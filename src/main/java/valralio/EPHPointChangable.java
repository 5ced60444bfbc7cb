package valralio;

/**
 * Receives point changes for a criterion as one value or two.
 */
public interface EPHPointChangable
{
    void pointChange(Object appl, int crit, int type, double val1, double val2);
    void pointChange(Object appl, int crit, int type, double val);
}
