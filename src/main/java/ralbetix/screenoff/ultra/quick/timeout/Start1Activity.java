/*
 * StartActivity subclass with no additions; cbIcon enables either it or StartActivity.
 */
package ralbetix.screenoff.ultra.quick.timeout;

public class Start1Activity extends StartActivity {
}
