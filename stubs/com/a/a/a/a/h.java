package com.a.a.a.a;

/**
 * Stand-in for the in-app billing library's purchase details, handed to e.a(String, h). The app
 * reads none of them.
 */
public class h {
}
