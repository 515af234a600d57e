/*
 * Gson model of a toto draw response, layered on BaseJsAgentResponse, holding its games, stake
 * limits, jackpots, pool sum and timing. Several fields read differently named JSON keys through
 * SerializedName, so renaming an unannotated field changes the key it reads. The server sends
 * times in seconds, and the getters convert them to milliseconds.
 */
package com.meldalor.sdk.superexpress.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SuperexpressResponse extends BaseJsAgentResponse implements Serializable {

    private int totoId;
    private List<Game> games;
    private String kind;
    /**
     * The JSON keys minVarBet and maxBet fill the stake bounds; the annotations must stay if these
     * fields are renamed.
     */
    @SerializedName("minVarBet")
    private double minStake;
    @SerializedName("maxBet")
    private double maxStake;
    private String exKind;
    private double jackpot;
    private double advJackpot;
    private int power;
    private double poolSum;

    @SerializedName("created")
    private long createdTimestamp;

    @SerializedName("started")
    private long startedTimestamp;

    @SerializedName("ended")
    private long endedTimestamp;

    public int getTotoId() {
        return totoId;
    }

    public List<Game> getGames() {
        return games;
    }

    public long getCreatedTimestampMillis() {
        // The multiplication happens in long, so 1700 seconds becomes 1700000 ms without int
        // overflow; a missing key leaves 0, which stays 0.
        return createdTimestamp * 1000;
    }

    public long getStartedTimestampMillis() {
        return startedTimestamp * 1000;
    }

    public long getEndedTimestampMillis() {
        return endedTimestamp * 1000;
    }

    public double getJackpot() {
        return jackpot;
    }

    public double getAdvJackpot() {
        return advJackpot;
    }

    public double getPoolSum() {
        return poolSum;
    }

    public double getMinStake() {
        return minStake;
    }

    public double getMaxStake() {
        return maxStake;
    }

    public String getKind() {
        return kind;
    }

    public String getExKind() {
        return exKind;
    }

    public int getPower() {
        return power;
    }

    /**
     * Non-static inner class for one event in the draw; the JSON key sportId fills disciplineId,
     * and startTime arrives in seconds.
     */
    public class Game {

        private String name;
        private String tournamentName;

        @SerializedName("sportId")
        private int disciplineId;

        @SerializedName("startTime")
        private long startTimestamp;

        private int regionId;

        public String getName() {
            return name;
        }

        public int getDisciplineId() {
            return disciplineId;
        }

        public String getTournamentName() {
            return tournamentName;
        }

        /**
         * Same seconds-to-milliseconds conversion as the draw timestamps, e.g. 90 becomes 90000.
         */
        public long getStartTimestampMillis() {
            return startTimestamp * 1000;
        }

        public int getRegionId() {
            return regionId;
        }

    }

}
