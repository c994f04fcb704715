package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plug-in of each channel with the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.wellara.inke_aop_data_analytics.InkeAopDataAnalyticsPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_data_analytics.InkeDataAnalyticsPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_env.InkeEnvPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_location.InkeLocationPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_location_txmap_kernel.InkeLocationTxmapKernelPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_log.InkeLogPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_log_uploader.InkeLogUploaderPlugin());
        flutterEngine.getPlugins().add(new com.wellara.luban_comm.LubanCommPlugin());
        flutterEngine.getPlugins().add(new com.wellara.luban.launcher.plugin.LubanLauncherPlugin());
        flutterEngine.getPlugins().add(new app.flutter.push.FlutterPushPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_network.InkeNetworkPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_uploader.InkeUploaderPlugin());
        flutterEngine.getPlugins().add(new com.nv.faceverify.nv_faceverify.NvFaceverifyPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.badge.TalriVanBadgePlugin());
        flutterEngine.getPlugins().add(new com.talrivan.toolkit.ToolkitPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_channelinfo.InkeChannelinfoPlugin());
        flutterEngine.getPlugins().add(new app.user.flutter.UserPlugin());
        flutterEngine.getPlugins().add(new app.flutter.NvwaImFlutterPlugin());
        flutterEngine.getPlugins().add(new com.obronix.common.core.common_plugin.CommonPlugin());
    }
}
