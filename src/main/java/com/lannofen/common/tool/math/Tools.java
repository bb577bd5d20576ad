package com.lannofen.common.tool.math;

import java.util.List;

import org.apache.log4j.Logger;

public class Tools {

	private static Logger logger = Logger.getLogger(Tools.class);
	
    /**
     * method to get the Greatest Common Divisor (PGCD) of 2 numbers
     * @param i1
     * @param i2
     * @return
     */
    public static Integer PGCD (Integer i1, Integer i2)
    {
        Integer PGCD = 1;
        if (i1 != null)
        {
            if (i2 != null)
            {
				if(i1==0 && i2==0)
				{
					PGCD=1;
				}
				else
				{
					Integer Q=0;
					Integer Z=0;
					while(i2!=0) 
					{
						Q=(i1/i2);
						Z=i1;
						i1=i2;
						// Same as i1 % i2 in int arithmetic.
						i2=Z-(Q*i2);
					}
					PGCD=i1;
				}
            }
            else
            {
                logger.warn("@PGCD : i2 est null !");
            }

        }
        else
        {
            logger.warn("@PGCD : i1 est null !");
        }
        return PGCD;
    }



    /** 
     * method to get the Lowest Common Multiple (PPCM) of 2 numbers
     * @param A1
     * @param B1
     * @return
     */
    public static Integer ppcm (Integer A1, Integer B1)
    {
        Integer ppcm = null;

        if (A1 != null)
        {
            if (B1 != null) {
                // The product is taken in int before dividing, so it wraps above
                // Integer.MAX_VALUE. ppcm(0, x) is 0.
                ppcm = (A1 * B1) / PGCD(A1, B1);
            }
            else
            {
                logger.warn("@ppcm : B1 est null");
            }
        }
        else
        {
            logger.warn("@ppcm : A1 est null");
        }
        return ppcm;
    }
    
    /**
     * method to get the Lowest Common Multiple (PPCM) of a list number
     * @param pListInt
     * @return
     */
    public static Integer ppcm (List<Integer> pListInt)
    {
        Integer ret = null;

        if (pListInt != null) {
            int cpt = pListInt.size();
            // An empty list throws IndexOutOfBoundsException. A single element is returned as is.
            // A null element makes every later step, and the result, null.
            ret = pListInt.get(0);

            for (int i = 0; i < cpt; i++) {
                if (i + 1 < cpt) {
                    Integer intD = pListInt.get(i + 1);
                    ret = ppcm(ret, intD);
                }
            }
        }
        return ret;
    }
    
	  /**
	   * retourne le maximum des valeur d'un tableau des entiers
	   * @param tab
	   * @return
	   */
	  public static Integer maxInteger (Integer[] tab){
	    // A null array gives null. An empty array throws ArrayIndexOutOfBoundsException, and a
	    // null element fails on unboxing.
	    Integer max=null;
	    if(tab!=null){
	      boolean stop=false;
	      int index=0;
	      while(!stop){
	        Integer temp=tab[index];
	        if(index<tab.length-1){
	          max=Math.max(max!=null?max:temp, tab[index+1]);
	        }
	        else{
	          max=max!=null?max:temp;
	          stop=true;
	        }
	        index++;
	      }

	    }
	    return max;
	  }

	  /**
	   * Retourne la plus grande valeur dans un tableau de double
	   * @param doubles
	   * @return
	   */
	    public static Double maxDouble(Double... doubles) {
	        Double max = null;
	        // Null entries are skipped. An empty or all-null input gives null.
	        if(doubles != null) {
	            for(Double d : doubles) {
	                if(d != null) {
	                    max = Math.max(max != null ? max : d, d);
	                }
	            }
	        }
	        return max;
	    }
	  
		/**
		 * Applique une vérification de carte de crédit avec la clé de Luhn
		 * @param pNumberToCheck
		 * @return
		 */
		public static boolean luhnCheck(String pNumberToCheck)
		{
			int mSum = 0;
			boolean mAlternate = false;

			if(pNumberToCheck == null || pNumberToCheck.length() < 1){
				return false;
			}
			
			// Starts at the rightmost digit and doubles every second digit. For a doubled value
			// above 9, n % 10 + 1 is its digit sum: 14 gives 5. Any non-digit, including a space,
			// returns false.
			for (int i = pNumberToCheck.length() - 1; i >= 0; i--) {
				int n = 0;
				try {
					n = Integer.parseInt(pNumberToCheck.substring(i, i + 1));
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					return false;
				}
				if (mAlternate) {
					n *= 2;
					if (n > 9) {
						n = (n % 10) + 1;
					}
				}
				mSum += n;
				mAlternate = !mAlternate;
			}
			return (mSum % 10 == 0);
		}
		

		
		/**
		 * retourne si un entier est pair ou impair
		 * @param pNumberToCheck
		 * @return
		 */
		public static boolean isEven(int pNumberToCheck){
			//type entier => %2 est égal à 0, 1 ou -1
			if (pNumberToCheck ==0){
				return true;
			}
			
			int reste=pNumberToCheck%2;
			if(reste==0){
				return true;
			}
			else{
				return false;
			}

			
		}
		
		  public static boolean isEpsilon(double pDouble1, double pDouble2) {
			// Absolute tolerance of 1e-5, with the bound included.
			return isWithin(pDouble1-pDouble2,0.00001);
		  }
		  
		  public static boolean isWithin(double pValue, double pRange) {
			// Is value within range?
			return isWithin(pValue, pRange, 0);
		  }
		  
		  public static boolean isWithin(double pValue, double pRange, double offset) {
			// Only the magnitude of pRange counts.
			return Math.abs(pValue - offset) <= Math.abs(pRange);
		  }
		  
		  /**
		   * Check if price delta is satisfied
		   * 
		   * @return true if booking price is compatible with payment units price
		   */
		  public static boolean isPriceDeltaSatisfied(double bookingPrice, double availabilityPrice, Double deltaFactor, boolean isLowerPriceAllowed) {
		    // A null deltaFactor always passes. A lower booking price passes when
		    // isLowerPriceAllowed is set.
		    boolean isPriceDeltaSatisfied = (deltaFactor == null || (bookingPrice < availabilityPrice && isLowerPriceAllowed));
		    if (isPriceDeltaSatisfied) {
		      return true;
		    }

		    // Otherwise bookingPrice must lie within availabilityPrice * (deltaFactor - 1) of
		    // availabilityPrice, either side. Example: 250 with 1.1 accepts 225 to 275. The 1e-5
		    // absorbs double rounding.
		    isPriceDeltaSatisfied = Tools.isWithin(bookingPrice , availabilityPrice * (deltaFactor - 1) + 0.00001, availabilityPrice);
		    return isPriceDeltaSatisfied;
		  }
		
		public static void main(String[] args){
			double bookingPrice = 961.0;
			double availabilityPrice = 250.0;
			Double deltaFactor = null;
			boolean isLowerPriceAllowed = false;
			
			System.out.println("isPriceDeltaSatisfied (bookingPrice="+bookingPrice+", availabilityPrice="+availabilityPrice+", deltaFactor="+deltaFactor+", isLowerPriceAllowed="+isLowerPriceAllowed+" => "+isPriceDeltaSatisfied(bookingPrice, availabilityPrice, deltaFactor, isLowerPriceAllowed));
		}

}
