// Stand-in for the transport library's RPC error (com.download.http.RpcException): the unchecked exception an RPC
// proxy call throws when the call fails.
package com.download.http;

public class RpcException extends RuntimeException {
}
