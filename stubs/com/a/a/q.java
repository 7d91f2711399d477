// Stand-in for the interstitial ad SDK's listener (outside code, not served in this form): the
// callbacks the project overrides.
package com.a.a;

/**
 * Declares each callback abstract, so a subclass must implement all of them; b_2 stores a listener
 * but calls none.
 */
public abstract class q {
    public abstract void a(String location, int reward);

    public abstract void a(String location, com.a.a.c.c error);

    public abstract void a(String location, com.a.a.c.d error);

    public abstract void b(String location, com.a.a.c.d error);

    public abstract void c(String location, com.a.a.c.d error);

    public abstract boolean a(String location);

    public abstract boolean b(String location);

    public abstract boolean h(String location);

    public abstract boolean i(String location);

    public abstract boolean o(String location);

    public abstract void c(String location);

    public abstract void d(String location);

    public abstract void e(String location);

    public abstract void f(String location);

    public abstract void g(String location);

    public abstract void j(String location);

    public abstract void k(String location);

    public abstract void l(String location);

    public abstract void m(String location);

    public abstract void n(String location);

    public abstract void p(String location);

    public abstract void q(String location);

    public abstract void r(String location);

    public abstract void s(String location);

    public abstract void t(String location);

    public abstract void u(String location);
}
