<%@ page contentType="text/plain;charset=UTF-8" import="java.io.BufferedReader" %><%
    StringBuilder body = new StringBuilder();
    BufferedReader reader = request.getReader();
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        body.append(line);
    }
    out.print("pathInfo=" + request.getPathInfo() + " body=" + body);
%>
