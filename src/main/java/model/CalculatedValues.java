package model;

/**
 * One constant per computed statistic; each keys a DataModel vector holding one value per feature.
 */
public enum CalculatedValues
{
	MAX, MIN, AVG, VARIANCE, STDDEVIATION, EXPECTATION, SUM
}
