/*
 * The port mapping that a UdpEndpoint may be controlled by; only its type is used so far.
 */
package quarivia;

public class PortMap
{
}
