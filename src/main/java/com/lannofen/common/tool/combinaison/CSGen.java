/*
 * Generates every k-element subset of a Combinaison by recursion, storing each one as its text,
 * and offers BigInteger counting helpers. The constructor does all the work once; later calls only
 * read or print the stored results.
 */
package com.lannofen.common.tool.combinaison;

import java.math.BigInteger;
import java.util.Iterator;

public class CSGen {

	private Combinaison univers, combinaisons ;

	/**
	 * Met à jour la collection des combinaisons Cnk,
	 * appelable 1 fois....
	 */
	public CSGen(Combinaison u, int nbE) throws Exception
	{
		Combinaison	tmpC, tmpU ;

		univers = null ;
		combinaisons = new Combinaison() ;

		// Only a strict sub-size runs the recursion. A size equal to the whole stores u itself
		// rather than its text, and any other size, or a null u, throws.
		if(u!=null && nbE>0 && nbE<u.size())
		{
			univers = u ;
			tmpC = new Combinaison() ;
			tmpU = univers.copy() ;
			doIt(tmpC, tmpU, nbE) ;
		}
		else
		{
			if(u!=null && nbE==u.size())	combinaisons.add(u) ;
			else				throw new Exception("Mauvais parametres...") ;
		}
	}
	private void doIt(Combinaison L, Combinaison F, int k)
	{
		Iterator<Object>	itF ;
		Object		e ;
		Combinaison G, L2 ;

		// Prunes branches that can no longer collect k items. G keeps only the elements after e,
		// so subsets come out once and in list order: [a, b, c] with k = 2 gives [a, b], [a, c],
		// [b, c]. Because removeAll compares by equality, a repeated value also vanishes from G.
		if(k<=F.size())
		{
			if(k==0)	combinaisons.add(L.toString()) ;
			else
			{
				itF = F.iterator() ;
				while(itF.hasNext())
				{
					e = itF.next() ;
					G = F.copy() ;
					G.removeAll(F.subList(0, F.indexOf(e)+1)) ;
					L2 =L.copy() ;
					L2.add(e) ;
					doIt(L2, G, k-1) ;
				}
				itF = null ;
			}
		}
	}

	public int size() { return combinaisons.size() ; }

	public void lister()
	{
		Iterator<Object> it ;

		it = combinaisons.iterator() ;
		while(it.hasNext())	System.out.println(it.next()) ;
		it = null ;
	}

	public Iterator<Object> combinaisons()
	{
		return combinaisons.iterator() ;
	}

	public Combinaison getCombinaison() { return combinaisons ; }

	// -----------------------------

	/**
	 * Méthodes statiques d'usage courant sur les arrangements,
	 * permutations et combinaisons....
	 */
	static class Tools
	{
		/**
		 * Computes x! for x > 0; zero or a negative x throws, so F(0) is not 1.
		 */
		public static BigInteger F(long x) throws ArithmeticException
		{
			BigInteger f ;

			if(x>0)
			{
				f = BigInteger.ONE ;
				while(x>1)
				{
					f = f.multiply(BigInteger.valueOf(x)) ;
					x-- ;
				}
				return f ;
			}
			else
			{
				throw new ArithmeticException() ;
			}
		}

		/**
		 * Multiplies n falling terms starting at m, for example A(5, 2) = 5 * 4 = 20.
		 */
		public static BigInteger A(long m, long n) throws ArithmeticException
		{
			BigInteger	_m, result ;

			if(m>=n & n>0)
			{
				_m = BigInteger.valueOf(m) ;
				result = _m ;
				for(long i=1; i<n; i++)	result = result.multiply(BigInteger.valueOf(m-i)) ;
				return result ;
			}
			else
			{
				throw new ArithmeticException() ;
			}
		}

		/**
		 * Multiplies n falling terms and then divides exactly by n!, for example CS(5, 2) = 20 / 2
		 * = 10.
		 */
		public static BigInteger CS(long m, long n) throws ArithmeticException
		{
			BigInteger	cs ;

			if(m>=n & n>0)
			{
				cs = BigInteger.ONE ;
				for(long i=n; i>0; i--)
				{
					cs = cs.multiply(BigInteger.valueOf(m)) ;
					m-- ;
				}
				cs = cs.divide(F(n)) ;
				return cs ;
			}
			else
			{
				throw new ArithmeticException() ;
			}
		}

		public static BigInteger CaR(long m, long n) throws ArithmeticException
		{
			if(m>1 & n>1)
			{
				// For example, CaR(3, 2) = CS(4, 2) = 6.
				return CS(m+n-1, m-1) ;
			}
			else
			{
				throw new ArithmeticException() ;
			}
		}

	}	// class Tools

}	// class CSGen
