/*
 * Collects the nodes the day's calculation chain registers, in registration order, along with the
 * phases whose item values are saved and the messages raised. Nodes are added in batches and can
 * be dropped per phase, which also takes the phase out of the save set. getSaveAttItemValues
 * combines both: it returns item value nodes from saved phases that carry an item instance. The
 * list accessors return unmodifiable views over the live lists.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.chain.AttSubjectEntry;

/**
 * 一个人一天的数据包: 计算链上登记的全部节点, 以及要保存结果的阶段和计算中产生的消息
 */
public class DataPackageStd {
    private final AttSubjectEntry attSubjectEntry;
    private final LocalDate chainDate;
    private final String version;
    private final List<TieDataNodeStd> dataNodes = new ArrayList<>();
    /**
     * The linked set keeps phases in the order they were added and ignores duplicates.
     */
    private final Set<String> savePhaseNumbers = new LinkedHashSet<>();
    private final List<TieMessage> messages = new ArrayList<>();

    public DataPackageStd(AttSubjectEntry attSubjectEntry, LocalDate chainDate, String version) {
        this.attSubjectEntry = attSubjectEntry;
        this.chainDate = chainDate;
        this.version = version;
    }

    public AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }

    public long getAttPersonId() {
        return attSubjectEntry.getAttPersonId();
    }

    public long getAttFileBoid() {
        return attSubjectEntry.getAttFileBoid();
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public String getVersion() {
        return version;
    }

    public void addDataNodes(List<? extends TieDataNodeStd> nodes) {
        dataNodes.addAll(nodes);
    }

    /** 删除一个阶段产生的全部节点 */
    public void removePhase(String phaseNumber) {
        // Removing a phase also unmarks it for saving, so nodes added for it later are saved only
        // after addSavePhase is called again.
        dataNodes.removeIf(node -> Objects.equals(phaseNumber, node.getPhaseNumber()));
        savePhaseNumbers.remove(phaseNumber);
    }

    public void addSavePhase(String phaseNumber) {
        savePhaseNumbers.add(phaseNumber);
    }

    public List<TieDataNodeStd> getAllDataNodes() {
        // A view, not a copy: later additions show through it, but callers cannot modify it.
        return Collections.unmodifiableList(dataNodes);
    }

    public List<TieDataNodeStd> getDataNodesByStepNumber(String phaseNumber, String stepNumber) {
        // Both numbers must match, and Objects.equals lets null match null.
        return dataNodes.stream()
                .filter(node -> Objects.equals(phaseNumber, node.getPhaseNumber()) && Objects.equals(stepNumber, node.getStepNumber()))
                .collect(Collectors.toList());
    }

    /**
     * 需要保存的考勤项目值: 保存结果的阶段产生的项目值节点
     */
    public List<AttItemValueStd> getSaveAttItemValues() {
        return dataNodes.stream()
                .filter(node -> node instanceof AttItemValueStd && savePhaseNumbers.contains(node.getPhaseNumber()))
                .map(AttItemValueStd.class::cast)
                .filter(value -> value.getAttItemInstance() != null)
                .collect(Collectors.toList());
    }

    public void addMessage(TieMessage message) {
        // Null messages are ignored.
        if (message != null) {
            messages.add(message);
        }
    }

    public List<TieMessage> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public boolean isEmpty() {
        // Only nodes count here; messages and save phases are not considered.
        return dataNodes.isEmpty();
    }
}
