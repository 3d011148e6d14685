// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): UAF operations.
package com.qualevik.fido.client.sdk.model;

public enum Operation { Reg, Auth, Dereg }
