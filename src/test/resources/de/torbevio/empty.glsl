void main() {
}
