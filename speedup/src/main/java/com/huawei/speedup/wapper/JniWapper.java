/*
 * Bridges the speedup code to gateway device services registered in the OSGi framework, with
 * static calls that read device values and push DNS-forward, VPN and traffic-monitoring settings.
 * Each public call first fetches the BundleContext from CommonEngine and returns RET_FAIL or an
 * empty string when it is absent. DNS and VPN calls look up typed service interfaces and call them
 * directly. The common-service and traffic-monitoring calls go through callFunctionRetString or
 * callFunctionRetInt, which find a service by an implementation class name, fall back to an
 * interface name, and invoke a method with a matching name by reflection. The clear methods read
 * the settings cached in DNSOperateWapper or VPNOperateWapper, undo them on the device, then drop
 * the cache, so that cache must be filled for anything to be removed.
 */
package com.huawei.speedup.wapper;

import com.huawei.smartgateway.deviceservice.interfaces.dnsservice.IDNSForwardService;
import com.huawei.smartgateway.deviceservice.interfaces.vpnservice.IVPNService;
import com.huawei.speedup.bean.DNSInfo;
import com.huawei.speedup.bean.VpnInfo;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * All members are static and the class keeps no state of its own; every call depends on
 * CommonEngine holding a bundle context.
 */
public class JniWapper {

    private static final String TAG = JniWapper.class.getSimpleName();

    /**
     * Compared against the codes returned by device services; clearVpnConfig and clearDnsConfig
     * treat anything other than RET_SUCCESS as a failure to log.
     */
    public static final int RET_SUCCESS = 0;

    public static final int RET_FAIL = -1;

    private static final String DEFAULT_WANIP = "192.168.100.101";

    private static final String DEFAULT_MACADDR = "020000000001";

    private static final String DEFAULT_CLOUDIPADDR = "127.0.0.1";

    private static final String SERVCIE_DEVICE = "127.0.0.1";

    /**
     * 返回String的方法调用通用接口
     * @param context Bundle自定义参数
     * @param serviceReference 获取Service类对象
     * @param methodName 需要调用的方法
     * @param rawArgs 调用方法的参数
     * @return 返回的String类型执行结果
     * @exception IllegalArgumentException,IllegalAccessException,InvocationTargetException exception
     */
    private static String StringInvoke(BundleContext context, ServiceReference serviceReference, String methodName, Object... rawArgs)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if (null != serviceReference) {
            // getService is called once for the scan and again for the invoke. getDeclaredMethods
            // sees only methods declared directly on the implementation class. The first method
            // with a matching name is used whatever its parameter types, so with two overloads of
            // the same name the one reached first in the array is invoked.
            Method[] methods = context.getService(serviceReference).getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName()
                        .equals(methodName)) {
                    // The result is cast to String; a target method returning another type throws
                    // ClassCastException, which callFunctionRetString catches as a generic
                    // Exception.
                    return (String)method.invoke(context.getService(serviceReference), rawArgs);
                }
            }
        }
        // An empty string covers both a null reference and no method with that name, so callers
        // cannot tell these cases from a real empty result.
        return "";
    }

    /**
     * 返回String的调用具体实现
     * @param context Bundle自定义参数
     * @param targetClass 需要获取的类名
     * @param targetIntface 需要获取的接口名
     * @param targetMethod 需要调用的方法
     * @param args 调用方法的参数
     * @return 返回的String类型执行结果
     */
    public static String callFunctionRetString(BundleContext context, String targetClass, String targetIntface, String targetMethod, Object... args) {
        // Any empty name short-circuits to an empty result; a null name throws
        // NullPointerException here because this check sits outside the try.
        if (targetClass.isEmpty() || targetIntface.isEmpty() || targetMethod.isEmpty()) {
            return "";
        }

        ServiceReference serviceReference = null;
        String ret = "";
        try {
            // The implementation class name is tried first, and the interface name only when
            // nothing is registered under the class name; a null reference from the second lookup
            // makes StringInvoke return an empty string.
            serviceReference = context.getServiceReference(targetClass);
            if (null != serviceReference) {
                ret = StringInvoke(context, serviceReference, targetMethod, args);
            } else {
                serviceReference = context.getServiceReference(targetIntface);
                ret = StringInvoke(context, serviceReference, targetMethod, args);
            }
        } catch (Exception e) {
            // Reflection failures, including an exception thrown inside the target method and
            // wrapped as InvocationTargetException, are logged and turned into an empty string.
            Log.e(TAG, e.getMessage());
            ret = "";
        }
        return ret;
    }

    /**
    * service对象方法调用
    * @param context Bundle自定义参数
    * @param serviceReference service管理类对象引用
    * @param methodName 方法名称
    * @param rawArgs 执行方法接受的参数
    * @return 返回的Integer类型执行结果
    */
    private static int IntegerInvoke(BundleContext context, ServiceReference serviceReference, String methodName, Object... rawArgs)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Unlike StringInvoke, a missing reference yields RET_FAIL rather than an empty value.
        if (null == serviceReference) {
            return RET_FAIL;
        }
        Method[] methods = context.getService(serviceReference).getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName()
                    .equals(methodName)) {
                // The boxed Integer result is unboxed to int, so a null return from the target
                // method throws NullPointerException, which callFunctionRetInt catches and maps to
                // RET_FAIL.
                return (Integer)method.invoke(context.getService(serviceReference), rawArgs);
            }
        }
        return RET_FAIL;
    }

    /**
     * 返回Int的调用具体实现
     * @param context Bundle自定义参数
     * @param targetClass 需要获取的类名
     * @param targetIntface 需要获取的接口名
     * @param targetMethod 需要调用的方法
     * @param args 调用方法的参数
     * @return 返回的Integer类型执行结果
     */
    public static int callFunctionRetInt(BundleContext context, String targetClass, String targetIntface, String targetMethod, Object... args) {
        // Empty names return 1 rather than RET_FAIL; a caller that checks against RET_SUCCESS
        // still sees this as a failure.
        if (targetClass.isEmpty() || targetIntface.isEmpty() || targetMethod.isEmpty()) {
            Log.d(TAG, "classpath is empty");
            return 1;
        }
        ServiceReference serviceReference = null;
        try {
            // Same class-then-interface lookup as callFunctionRetString, except that a missing
            // interface reference is logged and reported as RET_FAIL before any invocation.
            serviceReference = context.getServiceReference(targetClass);
            if (null != serviceReference) {
                return IntegerInvoke(context, serviceReference, targetMethod, args);
            } else {
                serviceReference = context.getServiceReference(targetIntface);
                if (null == serviceReference) {
                    Log.e(TAG, "getServiceReference is null, path:" + targetIntface);
                    return RET_FAIL;
                }
                return IntegerInvoke(context, serviceReference, targetMethod, args);
            }
        } catch (Exception e) {
            // Any exception from lookup, invocation, the cast or unboxing is logged with its stack
            // trace and mapped to RET_FAIL.
            Log.e(TAG, "callFunctionRetInt fail with: ", e);
            return RET_FAIL;
        }
    }

    /**
     * 获取设备WANIP地址
     * @return 返回的WANIP地址，未获取为空字符串
     */
    public static String getDeviceInternetWANIP() {
        // An empty string means either no bundle context or a failed lookup or call; otherwise the
        // common service's result is returned without any format check.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setDNSForwardList context is null");
            return "";
        }
        /*返回String型调用放回工具*/
        String ret = callFunctionRetString(bundleContext, "com.chinaunicom.smartgateway.deviceservice.CommonService",
                "com.huawei.smartgateway.deviceservice.interfaces.commonservice.ICommonService", "getDeviceInternetWANIP");
        return ret;
    }

    /**
     * 获取MAC地址
     * @return 返回的MAC地址
     */
    public static String getDeviceMAC() {
        // Same path as getDeviceInternetWANIP with a different method name; an empty string again
        // marks any failure.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setDNSForwardList context is null");
            return "";
        }
        /*返回String型调用回调*/
        String ret = callFunctionRetString(bundleContext, "com.chinaunicom.smartgateway.deviceservice.CommonService",
                "com.huawei.smartgateway.deviceservice.interfaces.commonservice.ICommonService", "getDeviceMAC");
        return ret;
    }

    /**
     * DNS转发列表接口设置
     * @param dnsInfo 设备DNS地址列表
     * @return 返回execute方法返回值
     */
    public static int setDNSForwardList(DNSInfo dnsInfo) {
        // dnsInfo and its list must not be null. An empty list fails with RET_FAIL before the
        // context is even looked up.
        List list = dnsInfo.getDnsList();
        if (list.size() <= 0) {
            Log.e(TAG, "setDNSForwardList dnsInfo dnsList.size == 0");
            return RET_FAIL;
        }
        String[] dnss = new String[list.size()];
        // The raw list is copied into a String array, so every element must be a String, or
        // toArray throws ArrayStoreException, which nothing here catches.
        list.toArray(dnss);
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setDNSForwardList context is null");
            return RET_FAIL;
        }

        // The service is looked up by interface name and cast directly, so unlike the reflective
        // paths any exception from addDnsForward propagates to the caller.
        ServiceReference servReference = bundleContext.getServiceReference(IDNSForwardService.class.getName());
        if (servReference == null) {
            Log.e(TAG, "setDNSForwardList ServiceReference is null");
            return RET_FAIL;
        }

        Log.d(TAG, "setDNSForwardList, dns size:" + dnsInfo.getDnsList()
                .size());
        Log.d(TAG, "setDNSForwardList, ami address:" + dnsInfo.getAimAddr());

        IDNSForwardService idnsservice = (IDNSForwardService)bundleContext.getService(servReference);
        // The aim address is only logged, not checked, before it is passed on; the service's code
        // is returned unchanged.
        int ret = idnsservice.addDnsForward(dnss, dnsInfo.getAimAddr());
        return ret;
    }

    /**
     * DNS转发列表接口删除
     * @param dnsInfo 设备DNS地址列表
     * @return 返回execute方法返回值
     */
    public static int delDNSForwardList(DNSInfo dnsInfo) {
        List list = dnsInfo.getDnsList();
        // Mirrors setDNSForwardList but passes only the DNS list, so the aim address plays no part
        // in deletion.
        if (list.size() == 0) {
            Log.e(TAG, "delDNSForwardList dnsInfo dnsList.size == 0");
            return RET_FAIL;
        }
        String[] dnss = new String[list.size()];
        list.toArray(dnss);
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "delDNSForwardList context is null");
            return RET_FAIL;
        }

        ServiceReference servReference = bundleContext.getServiceReference(IDNSForwardService.class.getName());
        if (servReference == null) {
            // A missing service is logged at info level here, not error, yet still returns
            // RET_FAIL.
            Log.i(TAG, "delDNSForwardList ServiceReference is null");
            return RET_FAIL;
        }

        Log.d(TAG, "delDNSForwardList, dns list size:" + dnsInfo.getDnsList()
                .size());
        IDNSForwardService idnsservice = (IDNSForwardService)bundleContext.getService(servReference);
        int ret = idnsservice.deleteDnsForward(dnss);
        return ret;
    }

    /**
     * VPN接口设置
     * @param vpnInfo VPN具体信息
     * @return 返回execute方法返回值
     */
    public static int setUpVpn(VpnInfo vpnInfo) {
        // Context and service reference are checked before the VpnInfo fields are read, so a null
        // vpnInfo only throws once a service is registered.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setUpVpn context is null");
            return RET_FAIL;
        }
        ServiceReference servReference =
                bundleContext.getServiceReference(IVPNService.class.getName());

        if (servReference == null) {
            Log.i(TAG, "setUpVpn ServiceReference is null");
            return RET_FAIL;
        }

        String address = vpnInfo.getVpnLnsAddr();
        // The port is held as a short and is not range-checked; only the address, user name and
        // password are validated.
        short portNumber = vpnInfo.getVpnDestPort();
        String username = vpnInfo.getUserName();
        String pwd = vpnInfo.getPassword();

        // ArrayUtil.isStringValid gates the three strings; any one failing returns RET_FAIL before
        // the service object is obtained.
        if ((!ArrayUtil.isStringValid(address)
                || (!ArrayUtil.isStringValid(username))
                || (!ArrayUtil.isStringValid(pwd)))) {
            Log.e(TAG, "setUpVpn para is unavailable");
            return RET_FAIL;
        }
        Log.d(TAG, "setupVpn  lnsAddr :" + address);
        Log.d(TAG, "          destPort:" + portNumber);
        Log.d(TAG, "          userName:" + username);
        // Only a masked placeholder is logged for the password.
        Log.d(TAG, "          passWord:******");

        IVPNService vpnService =
                (IVPNService) bundleContext.getService(servReference);
        // The service's result is returned unchanged, and no exception handling surrounds the
        // call.
        int ret = vpnService.setupVpn(address, portNumber, username, pwd);
        return ret;
    }

    /**
     * VPN接口断开
     * @param vpnInfo VPN具体信息
     * @return 返回execute方法返回值
     */
    public static int disconnctVpn(VpnInfo vpnInfo) {
        // Same checks as setUpVpn, without the port, which the disconnect call does not take.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "disconnctVpn context is null");
            return RET_FAIL;
        }
        ServiceReference servReference =
                bundleContext.getServiceReference(IVPNService.class.getName());

        if (servReference == null) {
            Log.i(TAG, "disconnctVpn ServiceReference is null");
            return RET_FAIL;
        }

        String address = vpnInfo.getVpnLnsAddr();
        String username = vpnInfo.getUserName();
        String pwd = vpnInfo.getPassword();

        if ((!ArrayUtil.isStringValid(address)
                || (!ArrayUtil.isStringValid(username))
                || (!ArrayUtil.isStringValid(pwd)))) {
            Log.e(TAG, "disconnctVpn para is unavailable");
            return RET_FAIL;
        }
        Log.d(TAG, "disconnectVpn  lnsAddr :" + address);
        Log.d(TAG, "               userName:" + username);
        Log.d(TAG, "               passWord:******");

        IVPNService vpnService =
                (IVPNService) bundleContext.getService(servReference);
        int ret = vpnService.disconnectVpn(address, username, pwd);
        return ret;
    }

    /**
     * 增加VPN PC端目的地址
     * @param vpnInfo VPN具体信息
     * @return 返回execute方法返回值
     */
    public static int addVpnDestAddress(VpnInfo vpnInfo) {
        // Checks run in this order: context, service reference, the three credentials, then a
        // non-empty destination list; the first failure returns RET_FAIL.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "addVpnDestAddress context is null");
            return RET_FAIL;
        }
        ServiceReference servReference =
                bundleContext.getServiceReference(IVPNService.class.getName());

        if (servReference == null) {
            Log.i(TAG, "addVpnDestAddress ServiceReference is null");
            return RET_FAIL;
        }

        String address = vpnInfo.getVpnLnsAddr();
        String username = vpnInfo.getUserName();
        String pwd = vpnInfo.getPassword();

        if ((!ArrayUtil.isStringValid(address)
                || (!ArrayUtil.isStringValid(username))
                || (!ArrayUtil.isStringValid(pwd)))) {
            Log.e(TAG, "addVpnDestAddress para is unavailable");
            return RET_FAIL;
        }

        List list = vpnInfo.getVpnAddressList();
        if (list.size() <= 0) {
            Log.e(TAG, "addVpnDestAddress vpnList is unavailable");
            return RET_FAIL;
        }
        String[] vpns = new String[list.size()];
        list.toArray(vpns);

        Log.d(TAG, "addVpnDestAddress  lnsAddr :" + address);
        Log.d(TAG, "                   userName:" + username);
        Log.d(TAG, "                   passWord:******");
        // Each destination gets its own debug line, so a list of ten addresses adds ten log lines.
        for (String vpn : vpns) {
            Log.d(TAG, "                   vpn   :" + vpn);
        }

        IVPNService vpnService =
                (IVPNService) bundleContext.getService(servReference);
        // The destination array is passed first, followed by the LNS address and credentials.
        int ret = vpnService.addVpnDestAddress(vpns, address, username, pwd);
        return ret;
    }

    /**
     * 删除VPN PC端目的地址
     * @param vpnInfo VPN具体信息
     * @return 返回execute方法返回值
     */
    public static int delVpnDestAddress(VpnInfo vpnInfo) {
        // Same validation as addVpnDestAddress; only the final service call differs.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "delVpnDestAddress context is null");
            return RET_FAIL;
        }
        ServiceReference servReference =
                bundleContext.getServiceReference(IVPNService.class.getName());

        if (servReference == null) {
            Log.i(TAG, "delVpnDestAddress ServiceReference is null");
            return RET_FAIL;
        }

        String address = vpnInfo.getVpnLnsAddr();
        String username = vpnInfo.getUserName();
        String pwd = vpnInfo.getPassword();

        if ((!ArrayUtil.isStringValid(address)
                || (!ArrayUtil.isStringValid(username))
                || (!ArrayUtil.isStringValid(pwd)))) {
            Log.e(TAG, "delVpnDestAddress para is unavailable");
            return RET_FAIL;
        }

        List list = vpnInfo.getVpnAddressList();
        if (list.size() <= 0) {
            Log.e(TAG, "delVpnDestAddress vpnList is unavailable");
            return RET_FAIL;
        }
        String[] vpns = new String[list.size()];
        list.toArray(vpns);

        Log.d(TAG, "delVpnDestAddress  lnsAddr :" + address);
        Log.d(TAG, "                   userName:" + username);
        Log.d(TAG, "                   passWord:******");
        for (String vpn : vpns) {
            Log.d(TAG, "                   vpn   :" + vpn);
        }

        IVPNService vpnService =
                (IVPNService) bundleContext.getService(servReference);
        int ret = vpnService.deleteVpnDestAddress(vpns, address, username, pwd);
        return ret;
    }

    /**
     * VPN配置项清空
     */
    public static void clearVpnConfig() {
        // Only the cached VpnInfo is used and no file is read, so an empty cache skips device
        // cleanup entirely.
        VpnInfo vpnInfo = VPNOperateWapper.getInstance()
                .getVpnInfoInMemory();

        if (null == vpnInfo) {
            Log.e(TAG, "deactivate getVpnInfoFromFile err, vpnInfo is null");
        } else {
            /*delete vpn dest address from device*/
            int ret = JniWapper.delVpnDestAddress(vpnInfo);
            // Destination addresses are removed before the tunnel is disconnected; a failure in
            // either step is only logged, and the next step still runs.
            if (RET_SUCCESS != ret) {
                Log.e(TAG, "deactivate delVpnDestAddress err");
            }

            ret = disconnctVpn(vpnInfo);
            if (RET_SUCCESS != ret) {
                Log.e(TAG, "deactivate disconnctVpn err");
            }

            // clearVpnInfo drops both the cache and the singleton, so the next getInstance builds
            // a fresh object with nothing cached.
            VPNOperateWapper.getInstance()
                    .clearVpnInfo();
        }
        // The success message is logged on every path, including when nothing was cleared.
        Log.i(TAG, " clearSpeedupConfig success");
    }

    /**
     * DNS配置项清空
     */
    public static void clearDnsConfig() {
        // Removes the cached DNS forward list from the device, then calls clearDnsInfo whether or
        // not the removal succeeded.
        DNSInfo dnsInfo = DNSOperateWapper.getInstance()
                .getDnsInfoInMemory();
        if (null == dnsInfo) {
            Log.e(TAG, "deactivate getDnsInfoFromFile err, dnsInfo is null");
        } else {
            /*delete dns address from device*/
            int ret = JniWapper.delDNSForwardList(dnsInfo);
            if (RET_SUCCESS != ret) {
                Log.e(TAG, "deactivate, delDNSForwardList err");
            }

            DNSOperateWapper.getInstance()
                    .clearDnsInfo();
        }
        Log.i(TAG, " clearSpeedupConfig success");
    }

    /**
     * 增加流量监控目的地址接口
     * @param dnsInfo 设备DNS地址列表
     * @param destAddr 目的地址
     * @return 返回execute方法返回值
     */
    public static int addTrafficMonitoringDestAddress(DNSInfo dnsInfo, String destAddr) {
        // The context is checked before the DNS list here, the reverse of setDNSForwardList.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setDNSForwardList context is null");
            return RET_FAIL;
        }

        List list = dnsInfo.getDnsList();
        if (list.size() <= 0) {
            Log.e(TAG, "addTrafficMonitoringDestAddress dnsInfo dnsList.size == 0");
            return RET_FAIL;
        }
        String[] dnss = new String[list.size()];
        // dnss and destAddr become the two reflective arguments, so the target method must accept
        // a String array followed by a String.
        list.toArray(dnss);

        /*返回Integer型调用方法*/
        int ret = callFunctionRetInt(bundleContext,
                "com.chinaunicom.smartgateway.deviceservice.TrafficMonitoringService",
                "com.huawei.smartgateway.deviceservice.interfaces.trafficmonitoringservice.ITrafficMonitoringService",
                "addTrafficMonitoringDestAddress", dnss, destAddr);

        // The result is RET_FAIL on lookup or reflection errors, 1 for an empty name, and
        // otherwise the service's own value.
        Log.d(TAG, "addTrafficMonitoringDestAddress, result : " + ret);
        return ret;
    }

    /**
     * 清空流量监控目的地址
     * @param destAddr 目的地址
     */
    public static void clearDestConfig(String destAddr) {
        // Uses the cached DNS list as the monitoring addresses to delete, then calls clearDnsInfo
        // even if the deletion failed.
        DNSInfo dnsInfo = DNSOperateWapper.getInstance()
                .getDnsInfoInMemory();
        if (null == dnsInfo) {
            Log.e(TAG, "deactivate getDnsInfoFromFile err, dnsInfo is null");
        } else {
            /*delete traffic monitoring dest address*/
            int ret = JniWapper.deleteTrafficMonitoringDestAddress(dnsInfo, destAddr);
            if (RET_SUCCESS != ret) {
                Log.e(TAG, "deactivate, delDNSForwardList err");
            }

            DNSOperateWapper.getInstance()
                    .clearDnsInfo();
        }
        Log.i(TAG, " clearSpeedupConfig success");
    }

    /**
     * 删除流量监控目的地址
     * @param dnsInfo 设备DNS地址列表
     * @param destAddr 目的地址
     * @return 返回execute方法返回值
     */
    public static int deleteTrafficMonitoringDestAddress(DNSInfo dnsInfo, String destAddr) {
        // Same path as addTrafficMonitoringDestAddress, calling the delete method name instead.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setDNSForwardList context is null");
            return RET_FAIL;
        }

        List list = dnsInfo.getDnsList();
        if (list.size() == 0) {
            Log.e(TAG, "deleteTrafficMonitoringDestAddress dnsInfo dnsList.size == 0");
            return RET_FAIL;
        }
        String[] dnss = new String[list.size()];
        list.toArray(dnss);

        /*返回Integer型调用方法*/
        int ret = callFunctionRetInt(bundleContext,
                "com.chinaunicom.smartgateway.deviceservice.TrafficMonitoringService",
                "com.huawei.smartgateway.deviceservice.interfaces.trafficmonitoringservice.ITrafficMonitoringService",
                "deleteTrafficMonitoringDestAddress", dnss, destAddr);

        Log.d(TAG, "deleteTrafficMonitoringDestAddress, result : " + ret);
        return ret;
    }

    /**
     * 获取云平台服务器地址接口
     * @return 云平台服务器地址
     */
    public static String getDeviceCloudAddress() {
        // An empty string is returned on a missing context or a failed reflective call.
        BundleContext bundleContext = CommonEngine.getBundleContext();
        if (null == bundleContext) {
            Log.e(TAG, "setDNSForwardList context is null");
            return "";
        }

        /*返回String型调用放回工具*/
        String ret = callFunctionRetString(bundleContext, "com.chinaunicom.smartgateway.deviceservice.CommonService",
                "com.huawei.smartgateway.deviceservice.interfaces.commonservice.ICommonService",
                "getDeviceCloudAddress");
        return ret;
    }

}
