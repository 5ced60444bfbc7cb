package daltaro.kernelpca;

import java.util.ArrayList;

/**
 * Unlike IDistance, this declares no checked exception for mismatched entries.
 */
public interface KernelMethod {
    /**
     * Executes the implemented kernel method using two entries
     * @param first first entry
     * @param second second entry
     * @return the kernel operation result
     */
    double kernelMethod(ArrayList<Double> first, ArrayList<Double> second);
}
