/*
 * Plain holder of two public strings, local and code, both initially null.
 */
package nz.lannerel.lockdown.web.pojos;

public class CountryCode {
	public String local;
	public String code;
}
