/*
 * Holds a fixed table of progress values for install and upgrade steps, indexed by marker and
 * operation. Each entry has a start value, an end value and a third value. Three getters each read
 * one slot after a shared bounds check, and return -1.0 instead of throwing when an index is out
 * of range.
 */
package galtevo;

class  InstallUpgradeCounter{

	/**
	 * These bounds must match the table's 4 operations and 16 markers, because validateInput
	 * checks against them rather than the array lengths.
	 */
	private final static int OPERATIONS = 4;
	private final static int MARKERS = 16;

	// progress data indexed [marker][operation] = {current, max, IF}
	private final static double [][][] myObservation =
		   {{{0.0,4.71,0.06},{0.0,5.94,0.07},{0.0,1.78,0.02},{0.0,2.04,0.02}},
			{{4.71,8.6,0.06},{5.94,11.1,0.07},{1.78,10.49,0.02},{2.04,12.59,0.02}},
			{{8.6,25.24,0.06},{11.1,25.07,0.07},{10.49,17.49,0.02},{12.59,16.39,0.02}},
			{{25.24,30.78,0.06},{25.07,34.0,0.07},{17.49,36.76,0.02},{16.39,38.91,0.02}},
			{{30.78,42.65,0.06},{34.0,52.44,0.07},{36.76,41.71,0.02},{38.91,45.23,0.02}},
			{{42.65,48.97,0.06},{52.44,58.45,0.07},{41.71,51.38,0.02},{45.23,49.98,0.02}},
			{{48.97,51.47,0.06},{58.45,66.97,0.07},{51.38,59.59,0.02},{49.98,58.81,0.02}},
			{{51.47,54.8,0.06},{66.97,68.51,0.07},{59.59,67.72,0.02},{58.81,63.33,0.02}},
			{{54.8,58.4,0.06},{68.51,71.16,0.07},{67.72,75.01,0.02},{63.33,68.88,0.02}},
			{{58.4,60.68,0.06},{71.16,75.49,0.07},{75.01,82.93,0.02},{68.88,75.39,0.02}},
			{{60.68,75.71,0.06},{75.49,78.56,0.07},{82.93,90.89,0.02},{75.39,79.24,0.02}},
			{{75.71,80.42,0.06},{78.56,80.94,0.07},{90.89,92.69,0.02},{79.24,84.37,0.02}},
			{{80.42,86.86,0.06},{80.94,82.89,0.07},{92.69,95.16,0.02},{84.37,90.45,0.02}},
			{{86.86,93.46,0.06},{82.89,92.11,0.07},{95.16,97.67,0.02},{90.45,97.53,0.02}},
			{{93.46,99.0,0.06},{92.11,99.0,0.07},{97.67,99.0,0.02},{97.53,99.0,0.02}},{{99.0,100.0,0.06},{99.0,100.0,0.07},{99.0,100,0.02},{99.0,100,0.02}}};


	  
	/**
	 * Within each operation, a marker's start equals the previous marker's end, so getCurrent(1,
	 * 2) returns 11.1, the same as getMax(1, 1).
	 */
	public double getCurrent(int operation,int marker){
		if(validateInput(operation, marker)){
			return myObservation[marker][operation][0];
		}
		else
			return -1.0;
		
	}

	public double getMax(int operation,int marker){
		if(validateInput(operation, marker)){
			return myObservation[marker][operation][1];
		}
		else
			return -1.0;
	}

	/**
	 * This value stays the same across all markers of an operation, for example 0.07 for operation
	 * 1.
	 */
	public double getIF(int operation,int marker){
		if(validateInput(operation, marker)){
			return myObservation[marker][operation][2];
		}
		else
			return -1.0;
	}
	/**
	 * Rejects negative indices and indices at or above the bounds, so getIF(4, 0) returns -1.0.
	 */
	private boolean validateInput(int operation,int marker){
		if(operation >= 0 && marker >= 0 && operation < OPERATIONS && marker < MARKERS)
			return true;
		else
			return false;
	}
	
	

}
