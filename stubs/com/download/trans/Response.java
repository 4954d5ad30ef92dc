// Stand-in for the transport library's response (com.download.trans.Response): the answer to a finished download,
// whose bytes are in the request's file.
package com.download.trans;

public class Response {
}
