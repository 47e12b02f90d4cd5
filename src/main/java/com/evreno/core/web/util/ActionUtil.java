/*
 * Writes text or bytes to a servlet response, or redirects or forwards it, for action code. Each
 * method catches any exception, prints it and returns normally, so callers cannot tell whether the
 * write, redirect or forward happened.
 */
package com.evreno.core.web.util;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes, redirects and forwards for actions. Failures are printed, not thrown.
 */
public class ActionUtil {

    public static void gotoUrl(HttpServletResponse response, String url) {
        try {
            // sendRedirect on a committed response throws IllegalStateException, which is only
            // printed here.
            response.sendRedirect(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void forward(HttpServletRequest request, HttpServletResponse response, String url) {
        try {
            request.getRequestDispatcher(url).forward(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void print(HttpServletResponse response, String text, String contentType) {
        // The content type, and any charset it names, is set before getWriter, because the servlet
        // writer takes its encoding when it is obtained.
        response.setContentType(contentType);
        try {
            PrintWriter writer = response.getWriter();
            writer.print(text);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printBinary(HttpServletResponse response, byte[] bytes) {
        try {
            // Uses the output stream, so it must not follow a getWriter call on the same response.
            OutputStream out = response.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
