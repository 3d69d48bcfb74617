package com.evlabex.talritix.webservice.tranxHistory;

// <summary>
// This class contains the definitions of the various Functional delegate
// </summary>
public class HTIFunctions
{
	// <summary>
	// Action with no parameter
	// </summary>
	public interface  IAction
	{
		public void Action();
	}
	
	// <summary>
	// Action with one parameter of type T
	// </summary>
	// <typeparam name="T">The parameter type</typeparam>
	public interface IAction1<T>
	{
		public void Action(T Ttype);
	}
	

	// <summary>
	// Func with no parameter
	// </summary>
	// <typeparam name="T">Result Type of the Func</typeparam>
	public interface  IFunc<T>
	{
		/**
		 * Only this Func declares throws Exception, so callers must handle checked exceptions. The
		 * other interfaces here cannot throw them.
		 */
		public  T Func() throws Exception;
	}

	// <summary>
	// Func with one parameter of type T1 and result of type T2
	// </summary>
	// <typeparam name="T1">The parameter type</typeparam>
	// <typeparam name="T2">Result Type of the Func</typeparam>
	public interface  IFunc1<T1, T2>
	{
		public T2 Func(T1 Ttype);
	}

	// <summary>
	// Func with two parameters of types T1 and T2 and result of type T3
	// </summary>
	// <typeparam name="T1">The first parameter type</typeparam>
	// <typeparam name="T2">The second parameter type</typeparam>
	// <typeparam name="T3">Result Type of the Func</typeparam>
	public interface  IFunc2<T1, T2, T3>
	{
		public T3 Func(T1 p1, T2 p2);
	}
	
}
