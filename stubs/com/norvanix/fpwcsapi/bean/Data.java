// Working replacement for the call SDK's bean.Data (missing from the first commit): application data from the server.
package com.norvanix.fpwcsapi.bean;

public class Data extends CustomObject {
}
