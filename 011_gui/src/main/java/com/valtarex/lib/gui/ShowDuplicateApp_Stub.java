/*
 * Client-side RMI stub that forwards InterfaceShowDuplicateApp calls over a RemoteRef. Class
 * initialization looks up the three interface Method objects by reflection and caches the Class
 * objects in static fields, so each class is loaded at most once. Each public method passes its
 * Method, its arguments and a fixed long method hash to RemoteRef.invoke, then casts the returned
 * object. Runtime and remote exceptions propagate unchanged, and any other checked exception is
 * wrapped in UnexpectedException because the interface methods declare only RemoteException.
 */
package com.valtarex.lib.gui;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ShowDuplicateApp_Stub extends RemoteStub implements InterfaceShowDuplicateApp, Remote {
  private static final long serialVersionUID = 2L;
  
  private static Method $method_getProperty_0;
  
  private static Method $method_isAlive_1;
  
  private static Method $method_show_2;
  
  static Class stringClass;
  
  static Class interfaceClass;
  
  /**
   * Loads a class by name and rethrows a missing class as NoClassDefFoundError with the original
   * exception as its cause, so the static initializer needs no checked handling for class lookup.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
    } 
  }
  
  // Resolve the remote interface methods once, caching the looked-up classes.
  static {
    try {
      $method_getProperty_0 = ((interfaceClass == null) ? (interfaceClass = class$("com.valtarex.lib.gui.InterfaceShowDuplicateApp")) : interfaceClass).getMethod("getProperty", new Class[] { (stringClass == null) ? (stringClass = class$("java.lang.String")) : stringClass });
      $method_isAlive_1 = ((interfaceClass == null) ? (interfaceClass = class$("com.valtarex.lib.gui.InterfaceShowDuplicateApp")) : interfaceClass).getMethod("isAlive", new Class[0]);
      $method_show_2 = ((interfaceClass == null) ? (interfaceClass = class$("com.valtarex.lib.gui.InterfaceShowDuplicateApp")) : interfaceClass).getMethod("show", new Class[0]);
    } catch (NoSuchMethodException noSuchMethodException) {
      // An Error thrown here aborts class initialization, so later uses of the stub class fail as
      // well.
      throw new NoSuchMethodError("stub class initialization failed");
    } 
  }
  
  public ShowDuplicateApp_Stub(RemoteRef remoteRef) {
    super(remoteRef);
  }
  
  public String getProperty(String name) throws RemoteException {
    try {
      Object result = this.ref.invoke(this, $method_getProperty_0, new Object[] { name }, 77249282285080913L);
      return (String)result;
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Exception exception) {
      throw new UnexpectedException("undeclared checked exception", exception);
    } 
  }
  
  public boolean isAlive() throws RemoteException {
    try {
      Object result = this.ref.invoke(this, $method_isAlive_1, null, -7806089699036536482L);
      // Unboxes the reply, so the remote side must return a Boolean.
      return ((Boolean)result).booleanValue();
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Exception exception) {
      throw new UnexpectedException("undeclared checked exception", exception);
    } 
  }
  
  public void show() throws RemoteException {
    try {
      this.ref.invoke(this, $method_show_2, null, -5428841818435914422L);
    } catch (RuntimeException runtimeException) {
      throw runtimeException;
    } catch (RemoteException remoteException) {
      throw remoteException;
    } catch (Exception exception) {
      throw new UnexpectedException("undeclared checked exception", exception);
    } 
  }
}
