// Stand-in for the Facebook Audience Network native ad listener.
package com.facebook.ads;

public interface s {
    void e(b ad);          // media downloaded

    void a(b ad, d error); // error

    void a(b ad);          // loaded

    void b(b ad);          // clicked

    void c(b ad);          // impression logged
}
