/*
 * Nested callback interfaces for zero-, one- and two-argument functions and actions; only the
 * no-argument IFunc declares checked exceptions.
 */
package com.evlabex.talritix.webservice.tranxHistory;

public class VDGFunctions
{
	public interface IFunc1<T, Res>
	{
		Res Func(T t);
	}
	
	public interface IFunc2<T1, T2, Res>
	{
		Res Func(T1 t1, T2 t2);
	}
	
	public interface IAction
	{
		void Action();
	}

	public interface IAction1<T>
	{
		void Action(T t);
	}

	public interface IFunc<Res>
	{
		Res Func() throws Exception;
	}
}
