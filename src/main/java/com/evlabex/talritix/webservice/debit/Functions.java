/*
 * Callback interfaces for functions of zero to two arguments and for actions; only zero-argument
 * IFunc.Func may throw checked exceptions.
 */
package com.evlabex.talritix.webservice.debit;

public class Functions {
    public interface IFunc<Res> {
        Res Func() throws Exception;
    }

    public interface IFunc1<T,Res> {
        Res Func(T v);
    }
    public interface IFunc2<T1,T2,Res> {
        Res Func(T1 v1,T2 v2);
    }
    public interface IAction {
        void Action();
    }
    public interface IAction1<T> {
        void Action(T v1);
    }

}
