// TEMPORARY stand-ins. DELETE.
package vn.talrilio.app
class MainActivity : android.app.Activity()
