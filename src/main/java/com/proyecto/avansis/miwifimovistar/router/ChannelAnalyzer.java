/*
 * Suggests a Wi-Fi channel from a scan, with all the work done in the constructor. Results
 * belonging to the current network are dropped. Each remaining result becomes a Network whose
 * relative power comes from its RSSI and whose spectrum spreads that power over channels 1 to 13
 * by channel distance. The spectra are summed per channel into occupancy, and the least occupied
 * channel among 1 to 11 is stored as a string for getChannel.
 */
package com.proyecto.avansis.miwifimovistar.router;

import android.net.wifi.ScanResult;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChannelAnalyzer {

    public List<ScanResult> scanResults;

    private ArrayList<Network> networks;

    private ArrayList<Float> occupancy;

    private String channel = "";


    /**
     * Weight by channel distance: full power on the same channel, 3/4 one channel away, down to
     * 1/20 at four, and none at five or more.
     */
    private static final float[] overlapWeights = {1f, 3f/4f, 2/4f, 1/4f, 1f/20f, 0};

    private final static float[] spacingWeights = {1f, 0.88f, 0.75f, 0.63f, 0.5f, 0.38f, 0.25f, 0.13f, 0.03f, 0};

    /**
     * Relative power at every 5 dBm step from -30 (1.0) down to -100 (0.0); it falls by 0.05 per
     * step down to -80 and by 0.125 per step below that.
     */
    private static final HashMap<Integer,Float> rssiPowerMap = new HashMap<>();

    static {
        rssiPowerMap.put(-30,1f);
        rssiPowerMap.put(-35,0.95f);
        rssiPowerMap.put(-40,0.9f);
        rssiPowerMap.put(-45,0.85f);
        rssiPowerMap.put(-50,0.8f);
        rssiPowerMap.put(-55,0.75f);
        rssiPowerMap.put(-60,0.7f);
        rssiPowerMap.put(-65,0.65f);
        rssiPowerMap.put(-70,0.6f);
        rssiPowerMap.put(-75,0.55f);
        rssiPowerMap.put(-80,0.5f);
        rssiPowerMap.put(-85,0.375f);
        rssiPowerMap.put(-90,0.25f);
        rssiPowerMap.put(-95,0.125f);
        rssiPowerMap.put(-100,0f);


    }

    // Linear interpolation of the relative power between the 5 dBm steps of rssiPowerMap
    public float powerFromRssi(int rssi){

        // Outside the table, anything stronger than -30 gives 1 and -100 or weaker gives 0;
        // inside, -62 for example falls in the -60..-65 band: |(0.70 - 0.65) * 2 / 5 - 0.70| =
        // 0.68.
        return (rssi > -30) ? rssiPowerMap.get(-30) :
               (rssi <= -100) ? rssiPowerMap.get(-100) :
                (-30 >= rssi && rssi > -35)  ? (Math.abs((rssiPowerMap.get(-30)-rssiPowerMap.get(-35))*(-30-rssi)/5-rssiPowerMap.get(-30))) :
                (-35 >= rssi && rssi > -40)  ? (Math.abs((rssiPowerMap.get(-35)-rssiPowerMap.get(-40))*(-35-rssi)/5-rssiPowerMap.get(-35))) :
                (-40 >= rssi && rssi > -45)  ? (Math.abs((rssiPowerMap.get(-40)-rssiPowerMap.get(-45))*(-40-rssi)/5-rssiPowerMap.get(-40))) :
                (-45 >= rssi && rssi > -50)  ? (Math.abs((rssiPowerMap.get(-45)-rssiPowerMap.get(-50))*(-45-rssi)/5-rssiPowerMap.get(-45))) :
                (-50 >= rssi && rssi > -55)  ? (Math.abs((rssiPowerMap.get(-50)-rssiPowerMap.get(-55))*(-50-rssi)/5-rssiPowerMap.get(-50))) :
                (-55 >= rssi && rssi > -60)  ? (Math.abs((rssiPowerMap.get(-55)-rssiPowerMap.get(-60))*(-55-rssi)/5-rssiPowerMap.get(-55))) :
                (-60 >= rssi && rssi > -65)  ? (Math.abs((rssiPowerMap.get(-60)-rssiPowerMap.get(-65))*(-60-rssi)/5-rssiPowerMap.get(-60))) :
                (-65 >= rssi && rssi > -70)  ? (Math.abs((rssiPowerMap.get(-65)-rssiPowerMap.get(-70))*(-65-rssi)/5-rssiPowerMap.get(-65))) :
                (-70 >= rssi && rssi > -75)  ? (Math.abs((rssiPowerMap.get(-70)-rssiPowerMap.get(-75))*(-70-rssi)/5-rssiPowerMap.get(-70))) :
                (-75 >= rssi && rssi > -80)  ? (Math.abs((rssiPowerMap.get(-75)-rssiPowerMap.get(-80))*(-75-rssi)/5-rssiPowerMap.get(-75))) :
                (-80 >= rssi && rssi > -85)  ? (Math.abs((rssiPowerMap.get(-80)-rssiPowerMap.get(-85))*(-80-rssi)/5-rssiPowerMap.get(-80))) :
                (-85 >= rssi && rssi > -90)  ? (Math.abs((rssiPowerMap.get(-85)-rssiPowerMap.get(-90))*(-85-rssi)/5-rssiPowerMap.get(-85))) :
                (-90 >= rssi && rssi > -95)  ? (Math.abs((rssiPowerMap.get(-90)-rssiPowerMap.get(-95))*(-90-rssi)/5-rssiPowerMap.get(-90))) :
                (-95 >= rssi && rssi > -100)  ? (Math.abs((rssiPowerMap.get(-95)-rssiPowerMap.get(-100))*(-95-rssi)/5-rssiPowerMap.get(-95))) : 0;



    }

    public ChannelAnalyzer(List<ScanResult> scanResults,String WifiNetSSID, String ssidNetActual){


        ArrayList<ScanResult> tmp = new ArrayList<>();


        for(ScanResult result:scanResults){

            // Slashes and one pair of surrounding double quotes are stripped before comparing, so
            // a scanned "Home" matches an ssidNetActual of Home and is dropped; a null
            // ssidNetActual matches nothing and keeps every result.
            if(!result.SSID.replace("", "").replace("/", "").replaceAll("^\"(.*)\"$", "$1").equals(ssidNetActual)){

                tmp.add(result);

            }


        }

        this.scanResults = tmp;

        // Must run after scanResults is replaced by the filtered list, since buildNetworks reads
        // that field.
        buildNetworks();

        occupancy = new ArrayList<>();

        float tmpOcc = 0;

        // Entry i of occupancy is the summed spectrum value of channel i + 1 across all networks.
        for(int i = 0;i<13;i++){

            tmpOcc = 0;


            for(int j = 0;j<networks.size();j++){

                tmpOcc+=networks.get(j).spectrum[i];

            }

            occupancy.add(tmpOcc);

        }

        Log.e("indicedeocupacion",occupancy.toString());

        // Starting at 1000 and using a strict less-than, ties keep the lowest channel; with no
        // networks every sum is 0 and channel 1 is chosen.
        float min = 1000;

        int index = 0;

        // Picks the least occupied channel among 1 to 11
        for(int i = 0;i<occupancy.size()-2;i++){

            if(occupancy.get(i)<min){

                min = occupancy.get(i);

                index = i;

            }

        }

        this.channel = Integer.toString(index+1);

        Log.e("canal",this.channel);






    }




    /**
     * Rebuilds networks from scanResults. setPower must come before computeSpectrum, which
     * multiplies each overlap weight by getPower(). The channel passed in is whatever
     * WifiUtils.channelIndex returns for the frequency.
     */
    public void buildNetworks(){

        networks = new ArrayList<>();

        for(int i = 0;i<scanResults.size();i++){

            Network tmp = new Network();

            tmp.setSsid(scanResults.get(i).SSID);

            tmp.setPower(powerFromRssi(scanResults.get(i).level));

            tmp.setRssi(scanResults.get(i).level);

            tmp.computeSpectrum(WifiUtils.channelIndex(scanResults.get(i).frequency));

            networks.add(tmp);

        }


    }

    /**
     * Maps a channel distance to its overlapWeights entry, with 5 or more giving 0; a negative
     * argument is returned as itself, but computeSpectrum only passes absolute differences.
     */
    public float overlapWeight(int index){

        return index==0 ? overlapWeights[0] :
               index==1 ? overlapWeights[1] :
               index==2 ? overlapWeights[2] :
               index==3 ? overlapWeights[3] :
               index==4 ? overlapWeights[4] :
               index>4  ? overlapWeights[5] :   index;


    }


    private class Network {


        String ssid;
        int rssi;
        Float power;
        int level;
        float[] spectrum = new float[13];

        public Float getPower(){return power;}

        /**
         * Treats level as a channel number: for level 6 and power 0.68, channel 6 gets 0.68,
         * channels 5 and 7 get 0.51, 4 and 8 get 0.34, 3 and 9 get 0.17, 2 and 10 get 0.034, and 1
         * and 11 to 13 get 0.
         */
        public void computeSpectrum(int level){
            this.level=level;
            for(int i =0;i<13;i++){

                this.spectrum[i] = overlapWeight(Math.abs(level - (i + 1))) * getPower();

            }

            Log.e("expectralPorPotencia", this.ssid+" expectral ya multiplicado" + Arrays.toString(this.spectrum)+
                    " P:"+ getPower() + " RSSI:" + this.rssi);




        }

        public void setPower(Float power) {
            this.power = power;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

    }

    public String getChannel(){return channel;}





}
