/*
 * Base for Struts 2 actions that keeps the current request and response, which Struts injects
 * through the two Aware setters before the action runs. It offers helpers that redirect, forward
 * or write a body through ActionUtil. Subclasses set errmsg and infomsg for the view to read
 * through the getters.
 */
package com.evreno.core.web.action.base;

import com.evreno.core.web.util.ActionUtil;
import com.opensymphony.xwork2.ActionSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

/**
 * 定义公用的信息、实现一些共用的方法(公共的基类)
 *
 */
public abstract class Struts2Action extends ActionSupport implements ServletResponseAware,
                                                           ServletRequestAware {



    /**
	 * 序列化版本ID
	 */
	private static final long serialVersionUID = 6502338870880123858L;

	// WEB 帮助类对象
    protected HttpServletResponse response;

    protected HttpServletRequest request;

    /** 异常消息提示（用于跳转页面后显示提示） */
    protected String errmsg;

    /**
     * Informational counterpart to errmsg, read by views through getInfomsg; it has no setter, so
     * only subclasses assign it.
     */
    protected String infomsg;

    /** 返回值：主页 */
    public static final String INDEX = "index";

    /** 返回值：404*/
    public static final String _404 = "404";

    /** 返回值：500*/
    public static final String _500 = "500";

    /**
     * Must have run before any helper below, since each one passes this response to ActionUtil.
     */
    public void setServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getServletResponse() {
        return response;
    }

    public HttpServletRequest getServletRequest() {
        return request;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getInfomsg() {
        return infomsg;
    }

    /**
     * gotoUrl hands ActionUtil only the response, while forwardUrl also needs the request.
     */
    protected void gotoUrl(String url) {
        ActionUtil.gotoUrl(response, url);
    }

    protected void forwardUrl(String url) {
        ActionUtil.forward(request, response, url);
    }

    /**
     * 通常为json数据
     * @param str
     */
    protected void print(String str) {
        // All three text writers funnel into the private print and differ only in content type,
        // each declaring UTF-8.
        print(str, "application/json; charset=utf-8");
    }

    /**
     * 直接返回HTML字串
     * @param str
     */
    protected void printHTML(String str) {
        print(str, "text/html; charset=utf-8");
    }

    /**
     * print xml content
     * @param str
     */
    protected void printXML(String str) {
        print(str, "text/xml; charset=utf-8");
    }

    private void print(String str, String contentType) {
        ActionUtil.print(response, str, contentType);
    }

    protected void printBinary(byte[] bytes) {
        ActionUtil.printBinary(response, bytes);
    }
}
